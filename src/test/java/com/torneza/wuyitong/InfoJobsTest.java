/*
 * Checks the information screens through the Host harness: the welcome guide, the home buttons and
 * adverts, the selection lists and their search, notices, help pages, weather and the hotline.
 * setUp registers lifecycle callbacks on the App so that open() can tell which activity a home
 * button created, then back out to MainActivity. setUp does not launch the app; tests call start()
 * or launch themselves, and some stop and rebuild Host to see what lasts across a restart.
 */
package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torneza.wuyitong.activity.*;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.model.Selector;
import com.torneza.wuyitong.network.HttpRequest;
import com.torneza.wuyitong.util.Settings;

import host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Welcome, home and its adverts, select, notices, help, weather, hotline. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
	private Host host;
	private App app;
	/**
	 * Classes of the activities created during the test, in creation order, filled by the
	 * callbacks below.
	 */
	private final List<Class<?>> created = new ArrayList<>();

	@Before
	public void setUp() {
		host = new Host();
		app = (App) RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				// Only creation is recorded; the other callbacks are required by the interface and
				// do nothing.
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

	private String text(String id) {
		// Trims the text, so padded labels compare equal.
		return ((TextView) host.view(id)).getText().toString().trim();
	}

	/** opens the app and swipes its guide to the start button, as a new user does */
	private void start() {
		host.launch();
		host.scroll("welcome_pagers", 4);
		host.tap("start");
	}

	@Test
	public void fivePagesWithDotsStartOnlyOnLastThenStraightToMain() {
		host.launch();
		ViewPager pager = (ViewPager) host.view("welcome_pagers");
		assertEquals(5, pager.getAdapter().getCount());
		assertThrows(IllegalArgumentException.class, () -> host.tap("start")); // not shown before page 5
		for (int page = 1; page < 5; page++) {
			host.scroll("welcome_pagers", page);
			// Dot ids run welcome_point_01 to 05, and only the dot at the page index uses the
			// current drawable: on page 2 that is welcome_point_03.
			for (int dot = 0; dot < 5; dot++) {
				ImageView v = (ImageView) host.view("welcome_point_0" + (dot + 1));
				int res = shadowOf(v.getDrawable()).getCreatedFromResId();
				assertEquals(dot == page ? R.drawable.welcome_point_current : R.drawable.welcome_point_normal, res);
			}
			// The start button is visible only at index 4, the fifth page.
			assertEquals(page == 4 ? View.VISIBLE : View.INVISIBLE, host.view("start").getVisibility());
		}
		host.tap("start");
		assertTrue(host.top() instanceof MainActivity);
		host.stop();
		// A new Host is a fresh launch; with the guide already seen, the app opens straight on
		// MainActivity with one activity in the stack.
		host = new Host();
		host.launch();
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(1, host.stack.size());
	}

	/** taps a home button and returns the screen it opened, coming back to the home screen */
	private Class<?> open(String button) {
		// Remembers how many creations were seen, so the first one after the tap is the screen it
		// opened; null if the tap created none.
		int before = created.size();
		host.tap(button);
		Class<?> c = created.size() > before ? created.get(before) : null;
		// Backs out of whatever the tap stacked until the home screen is on top again.
		while (!(host.top() instanceof MainActivity)) {
			host.back();
		}
		return c;
	}

	@Test
	public void everyButtonOpensItsScreen() {
		start();
		// The two arrays pair by index: btn_goto_ plus buttons[i] must open screens[i].
		String[] buttons = { "register", "forgot_password", "balance", "feeback", "advice", "invite",
				"notices", "weather", "contracts", "help" };
		Class<?>[] screens = { RegisterActivity.class, ForgotPasswordActivity.class, BalanceActivity.class,
				FeebackActivity.class, AdviceActivity.class, SensSmsActivity.class, NoticeCenterActivity.class,
				WeatherActivity.class, ContractDetailsActivity.class, HelpActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], screens[i], open("btn_goto_" + buttons[i]));
		}
		// macho and line_list open the same list screen; the App flag set by the first is cleared
		// by the second and by ticket order.
		assertEquals(LineListActivity.class, open("btn_goto_macho"));
		assertTrue(app.isMacho());
		assertEquals(LineListActivity.class, open("btn_goto_line_list"));
		assertFalse(app.isMacho());
		open("btn_goto_macho");
		assertEquals(TicketOrderActivity.class, open("btn_goto_ticket_order"));
		assertFalse(app.isMacho());
		host.tap("btn_goto_line_intro");
		// The line intro button passes is_line=1 to the screen it opens.
		assertEquals(1, host.top().getIntent().getIntExtra("is_line", 0));
		host.back();

		// Without a user, orders and vcard create no screen and toast a login request.
		assertEquals(null, open("btn_goto_orders"));
		assertEquals("请先登录！", Host.toast());
		assertEquals(null, open("btn_goto_vcard"));
		assertEquals("请先登录！", Host.toast());
	}

	@Test
	public void savedUserIsRestoredAtStart() {
		// Marks the guide as already seen and stores a user card, as an earlier session would
		// leave them.
		new Settings(app).set("has_welcome", false);
		new Settings(app).set("u_vcard_ex", "{\"userId\":5,\"token\":\"t5\",\"name\":\"张三\",\"phone\":\"13800000005\"}");
		host.launch();
		assertEquals("t5", app.getUserVCard().getToken());
		// With the restored user, vcard and orders now open.
		assertEquals(MyVCardActivity.class, open("btn_goto_vcard"));
		assertEquals(OrdersListActivity.class, open("btn_goto_orders"));
	}

	private void openSelect(int type) {
		// SelectActivity takes the list kind as an int extra named type.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class);
		i.putExtra("type", type);
		host.open(i);
	}

	private List<String> shown() {
		ListAdapter a = ((ListView) host.view("select_items_list_view")).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// Reads each adapter item's display value rather than views, so rows off screen count
			// too.
			names.add(((Selector) a.getItem(i)).getDisplayValue());
		}
		return names;
	}

	@Test
	public void eachTypeListsItsItems() {
		openSelect(1);
		assertEquals(12, shown().size());
		assertEquals("五邑大学", shown().get(0));
		openSelect(2);
		assertEquals(32, shown().size());
		assertEquals("江门", shown().get(0));
		openSelect(3);
		// Type 3 lists 11 years from eight back to two ahead: in year Y, Y-8 is first and Y+2 is
		// at index 10.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(11, shown().size());
		assertEquals(String.valueOf(year - 8), shown().get(0));
		assertEquals(String.valueOf(year + 2), shown().get(10));
		openSelect(4);
		assertEquals(22, shown().size());
		assertEquals("澳门", shown().get(21));
		openSelect(5);
		// Type 5 lists the counts 1 to 3.
		assertEquals("[1, 2, 3]", shown().toString());
	}

	@Test
	public void searchFiltersByChineseInitialsAndFullPinyin() {
		openSelect(2);
		// A Chinese character matches any name that contains it; Latin letters match the initials
		// in either case (JM, sz) or the full pinyin, including a syllable inside it (zhou).
		host.type("edit_search", "山");
		assertEquals("[台山, 鹤山, 佛山, 中山]", shown().toString());
		host.type("edit_search", "JM");
		assertEquals("[江门]", shown().toString());
		host.type("edit_search", "sz");
		assertEquals("[深圳]", shown().toString());
		host.type("edit_search", "shantou");
		assertEquals("[汕头]", shown().toString());
		host.type("edit_search", "zhou");
		assertEquals("[广州, 惠州, 梅州, 潮州]", shown().toString());
		host.type("edit_search", "xyz");
		assertEquals(0, shown().size());
		// A blank query brings back all 32 cities.
		host.type("edit_search", " ");
		assertEquals(32, shown().size());
	}

	/** the colours of the notice rows, 'r' read and 'u' unread */
	private String marks() {
		ListView list = (ListView) host.view("notices_list");
		// Rows whose text has the read colour count as read, any other colour as unread.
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
		start();
		host.tap("btn_goto_notices");
		assertEquals("uuu", marks());
		// Opening the list saves 3 under m_id in the settings.
		assertEquals(3, new Settings(host.top()).getInt("m_id", 0));
		host.item("notices_list", 1);
		assertEquals("五邑通网上订票开通", text("notice_details_title"));
		assertEquals("2024-03-15", text("notice_details_time"));
		assertTrue(text("notice_details_content").startsWith("即日起可在五邑通手机客户端"));
		host.back();
		// Only the tapped middle row turns read.
		assertEquals("uru", marks());

		host.stop();
		host = new Host();
		// A fresh Host still shows the read mark, so it is kept across restart.
		host.launch();
		host.tap("btn_goto_notices");
		assertEquals("uru", marks());
	}

	@Test
	public void threeTextsAndTheAboutPage() {
		start();
		host.tap("btn_goto_help");
		// Each row: button id, expected bar title, expected body text.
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
		// host.sent records the intents the app started; the last one is the dial intent.
		Intent dial = host.sent.get(host.sent.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0750-3000000", dial.getDataString());
		host.tap("about_email");
		// The email button sends a chooser whose EXTRA_INTENT holds the SENDTO mail intent.
		Intent mail = host.sent.get(host.sent.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("service@support.example", mail.getData().getSchemeSpecificPart());
	}

	/** each row's temperature and weather */
	private String rows() {
		ListView list = (ListView) host.view("weather_list");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// One line per visible row: temperature, " / ", then weather and wind, then a newline.
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.weather_temp)).getText()).append(" / ");
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.weather_fan)).getText()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void guangzhouThenAPickedCity() {
		start();
		host.tap("btn_goto_weather");
		// With no location given, the weather screen opens on Guangzhou.
		assertEquals("广州地区天气预报", ((TextView) host.view("weather_title")).getText().toString());
		assertEquals("气温 26℃~19℃(78.8℉~66.2℉) / 多云  微风\n"
				+ "气温 24℃~18℃(75.2℉~64.4℉) / 阵雨  东北风3-4级\n"
				+ "气温 27℃~19℃(80.6℉~66.2℉) / 晴  微风\n", rows());
		host.tap("btn_select_city");
		// The pinyin search narrows the city list to a single entry, tapped at index 0.
		host.type("edit_search", "jiangmen");
		host.item("select_items_list_view", 0);
		assertEquals("江门地区天气预报", ((TextView) host.view("weather_title")).getText().toString());
		assertEquals("气温 27℃~19℃(80.6℉~66.2℉) / 晴  微风\n"
				+ "气温 26℃~19℃(78.8℉~66.2℉) / 多云  微风\n"
				+ "气温 24℃~18℃(75.2℉~64.4℉) / 阵雨  南风3-4级\n", rows());
	}

	@Test
	public void weatherOpensOnThePhonesCity() {
		// host.place sets the phone's coordinates and the address they resolve to; the weather
		// city is taken from that address.
		host.place(22.58, 113.08, "广东省江门市蓬江区建设路");
		start();
		host.tap("btn_goto_weather");
		assertEquals("江门地区天气预报", text("weather_title"));
		host.back();
		host.place(22.19, 113.54, "中国澳门特别行政区友谊大马路");
		host.open(new Intent(host.top(), MainActivity.class)); // the app started again somewhere else
		host.tap("btn_goto_weather");
		assertEquals("澳门地区天气预报", text("weather_title"));
		host.back();
		host.place(22.6, 113.1, "江门市蓬江区建设路"); // the city first in the address
		host.open(new Intent(host.top(), MainActivity.class));
		host.tap("btn_goto_weather");
		assertEquals("江门地区天气预报", text("weather_title"));
	}

	@Test
	public void serverErrorRepliesFreeTheirConnections() {
		start();
		for (int i = 0; i < 2; i++) { // two of each: the client keeps two connections to a server
			// Four error replies in all; the weather screen loading afterwards shows those
			// connections were returned to the client.
			assertTrue(HttpRequest.get(host.office.weatherBase() + "0.html").contains("服务器出错"));
			assertTrue(HttpRequest.post(host.office.apiBase() + "no/such", null).contains("服务器出错"));
		}
		host.tap("btn_goto_weather");
		assertEquals("广州地区天气预报", text("weather_title"));
	}

	@Test
	public void hotlineShowsTheNumbers() {
		start();
		host.tap("btn_goto_contracts");
		assertEquals("热线电话", text("navi_title"));
		assertTrue(text("details").startsWith("订票热线：0750-3000000"));
		assertTrue(text("details").contains("投诉热线：0750-3000001"));
	}

	/** each advert page's picture: the bitmap's width, and whether its cache file has it */
	private String pictures() {
		// Reads only the pager's attached children, with the cache path each page keeps under the
		// image_path tag.
		ViewPager pager = (ViewPager) host.view("advertisingPager");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			sb.append(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth()).append(' ');
			sb.append(new File((String) page.getTag(R.string.image_path)).length() > 0).append(';');
		}
		return sb.toString();
	}

	@Test
	public void advertPagesShowCachedPicturesAndOpenTheirAdvert() {
		start();
		assertEquals(2, ((ViewPager) host.view("advertisingPager")).getAdapter().getCount());
		// Two pages, each a 4-pixel-wide bitmap from a non-empty cache file.
		assertEquals("4 true;4 true;", pictures());
		// Counts the images the office has served, so the restart below can be shown to download
		// none.
		int served = host.office.imagesServed;
		host.open(new Intent(host.top(), MainActivity.class)); // the app started again: pictures from the cache
		assertEquals("4 true;4 true;", pictures());
		assertEquals(served, host.office.imagesServed);

		// The second advert opens AdvertisingDetailsActivity, with its HTML body in a WebView.
		host.scroll("advertisingPager", 1);
		host.tap("advertisingPager");
		assertTrue(host.top() instanceof AdvertisingDetailsActivity);
		assertEquals("澳门自由行", text("title"));
		assertEquals("2024-03-10", text("time"));
		WebView web = (WebView) host.view("content");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>江门往澳门每天往返班次，网上订票更方便。</p>"));
	}

	@Test
	public void advertWithoutIdSaysNotFound() {
		// With no id extra the advert screen toasts and finishes, leaving no activity.
		host.open(new Intent(RuntimeEnvironment.getApplication(), AdvertisingDetailsActivity.class));
		assertEquals("找不到对应的内容!", Host.toast());
		assertTrue(host.stack.isEmpty());
	}
}
