package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.torneza.wuyitong.activity.MainActivity;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void startButtonOpensMain() {
		host.launch();
		host.tap("start");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(1, host.stack.size());
	}

	@Test
	public void fivePagesWithDotsStartOnlyOnLastThenStraightToMain() {
		host.launch();
		ViewPager pager = (ViewPager) host.view("welcome_pagers");
		assertEquals(5, pager.getAdapter().getCount());
		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page);
			host.settle();
			for (int dot = 0; dot < 5; dot++) {
				ImageView v = (ImageView) host.view("welcome_point_0" + (dot + 1));
				int res = shadowOf(v.getDrawable()).getCreatedFromResId();
				assertEquals(dot == page ? R.drawable.welcome_point_current : R.drawable.welcome_point_normal, res);
			}
			assertEquals(page == 4 ? View.VISIBLE : View.INVISIBLE, host.view("start").getVisibility());
		}
		host.tap("start");
		host.stop();
		host = new Host();
		host.launch();
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(1, host.stack.size());
	}
}
