package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torneza.wuyitong.activity.AdvertisingDetailsActivity;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString().trim();
	}

	@Test
	public void hotlineShowsTheNumbers() {
		host.launch();
		host.tap("start");
		host.tap("btn_goto_contracts");
		assertEquals("热线电话", text("navi_title"));
		assertTrue(text("details").startsWith("订票热线：0750-3000000"));
		assertTrue(text("details").contains("投诉热线：0750-3000001"));
	}

	@Test
	public void advertShowsTitleTimeAndHtmlOrSaysNotFound() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdvertisingDetailsActivity.class);
		i.putExtra("id", "2");
		host.open(i);
		assertEquals("澳门自由行", text("title"));
		assertEquals("2024-03-10", text("time"));
		WebView web = (WebView) host.view("content");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>江门往澳门每天往返班次，网上订票更方便。</p>"));
		host.stop();

		host = new Host();
		host.open(new Intent(RuntimeEnvironment.getApplication(), AdvertisingDetailsActivity.class));
		assertEquals("找不到对应的内容!", Host.toast());
		assertTrue(host.stack.isEmpty());
	}
}
