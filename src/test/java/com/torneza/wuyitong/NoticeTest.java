package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torneza.wuyitong.activity.NoticeDetailsActivity;
import com.torneza.wuyitong.util.Settings;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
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
		return ((TextView) host.view(id)).getText().toString();
	}

	/** the colours of the notice rows, 'r' read and 'u' unread */
	private String marks() {
		ListView list = (ListView) host.view("notices_list");
		int read = list.getResources().getColor(R.color.readed);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.notice_text);
			sb.append(t.getCurrentTextColor() == read ? 'r' : 'u');
		}
		return sb.toString();
	}

	@Test
	public void tappedNoticeShowsAndStaysReadAfterRestart() {
		host.launch();
		host.tap("start");
		host.tap("btn_goto_notices");
		assertEquals("uuu", marks());
		assertEquals(3, new Settings(host.top()).getInt("m_id", 0));
		host.item("notices_list", 1);
		assertEquals("五邑通网上订票开通", text("notice_details_title"));
		assertEquals("2024-03-15", text("notice_details_time"));
		assertTrue(text("notice_details_content").startsWith("即日起可在五邑通手机客户端"));
		host.back();
		assertEquals("uru", marks());

		host.stop();
		host = new Host();
		host.launch();
		host.tap("btn_goto_notices");
		assertEquals("uru", marks());
	}

	@Test
	public void advertTypeShowsTheAdvertsNotice() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailsActivity.class);
		i.putExtra("type", "adv");
		i.putExtra("data", "{\"id\":1}");
		host.open(i);
		assertEquals("", text("navi_title"));
		assertEquals("退票规则说明", text("notice_details_title"));
		assertEquals("2024-03-01", text("notice_details_time"));
	}
}
