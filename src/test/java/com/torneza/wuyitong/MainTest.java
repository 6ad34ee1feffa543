package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torneza.wuyitong.activity.*;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.util.Settings;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Host host;
	private App app;
	private final List<Class<?>> created = new ArrayList<>();

	@Before
	public void setUp() {
		host = new Host();
		app = (App) RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				created.add(a.getClass());
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** taps a home button and returns the screen it opened, coming back to the home screen */
	private Class<?> open(String button) {
		int before = created.size();
		host.tap(button);
		Class<?> c = created.size() > before ? created.get(before) : null;
		while (!(host.top() instanceof MainActivity)) {
			host.back();
		}
		return c;
	}

	@Test
	public void everyButtonOpensItsScreen() {
		host.launch();
		host.tap("start");
		String[] buttons = { "register", "forgot_password", "balance", "feeback", "advice", "invite",
				"notices", "weather", "contracts", "help" };
		Class<?>[] screens = { RegisterActivity.class, ForgotPasswordActivity.class, BalanceActivity.class,
				FeebackActivity.class, AdviceActivity.class, SensSmsActivity.class, NoticeCenterActivity.class,
				WeatherActivity.class, ContractDetailsActivity.class, HelpActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], screens[i], open("btn_goto_" + buttons[i]));
		}
		assertEquals(LineListActivity.class, open("btn_goto_macho"));
		assertTrue(app.isMacho());
		assertEquals(LineListActivity.class, open("btn_goto_line_list"));
		assertFalse(app.isMacho());
		open("btn_goto_macho");
		assertEquals(TicketOrderActivity.class, open("btn_goto_ticket_order"));
		assertFalse(app.isMacho());
		host.tap("btn_goto_line_intro");
		assertEquals(1, host.top().getIntent().getIntExtra("is_line", 0));
		host.back();

		assertEquals(null, open("btn_goto_orders"));
		assertEquals("请先登录！", Host.toast());
		assertEquals(null, open("btn_goto_vcard"));
		assertEquals("请先登录！", Host.toast());
	}

	@Test
	public void savedUserIsRestoredAtStart() {
		new Settings(app).set("has_welcome", false);
		new Settings(app).set("u_vcard_ex", "{\"userId\":5,\"token\":\"t5\",\"name\":\"张三\",\"phone\":\"13800000005\"}");
		host.launch();
		assertEquals("t5", app.getUserVCard().getToken());
		assertEquals(MyVCardActivity.class, open("btn_goto_vcard"));
		assertEquals(OrdersListActivity.class, open("btn_goto_orders"));
	}
}
