package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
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
	public void threeTextsAndTheAboutPage() {
		host.launch();
		host.tap("start");
		host.tap("btn_goto_help");
		String[][] pages = { { "btn_goto_intro", "岭南通票务简介", "五邑通是江门、广州、澳门之间长途客运的网上订票系统。" },
				{ "btn_goto_guide", "操作指南", "注册登录后，在“车票预定”中选择出发地和目的地，查询班次后即可订票。" },
				{ "btn_goto_readme", "购票须知", "每次最多订3张票；开车前30分钟停止售票；退票款项退回账户余额。" } };
		for (String[] p : pages) {
			host.tap(p[0]);
			assertEquals(p[1], text("navi_title"));
			assertEquals(p[2], text("txt_content"));
			host.back();
		}
		host.tap("btn_goto_about");
		assertEquals("Android版本 V1.0版本", text("about_version"));
		assertEquals("服务电话:0750-3000000", text("about_phone"));
		host.tap("about_phone");
		Intent dial = host.sent.get(host.sent.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0750-3000000", dial.getDataString());
		host.tap("about_email");
		Intent mail = host.sent.get(host.sent.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("service@support.example", mail.getData().getSchemeSpecificPart());
	}
}
