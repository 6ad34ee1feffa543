/*
 * Drives the account screens through the Host harness, which launches the app, taps and types into
 * views by id, and exposes host.office, whose user records, captchas and SMS outbox the tests read
 * back. Each test starts on MainActivity after swiping past the welcome guide, and most first
 * register PHONE through the same pickers. Assertions compare toasts and dialog texts with the
 * exact strings the app shows, then check the stored user map, saved settings, the push key and
 * shadowed SMS calls.
 */
package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.sun.net.httpserver.HttpServer;
import com.torneza.wuyitong.activity.AdviceActivity;
import com.torneza.wuyitong.activity.BalanceActivity;
import com.torneza.wuyitong.activity.FeebackActivity;
import com.torneza.wuyitong.activity.FeebackReplayActivity;
import com.torneza.wuyitong.activity.MainActivity;
import com.torneza.wuyitong.activity.NoticeDetailsActivity;
import com.torneza.wuyitong.activity.RegisterActivity;
import com.torneza.wuyitong.activity.SelectActivity;
import com.torneza.wuyitong.activity.SensSmsActivity;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.HttpRequest;
import com.torneza.wuyitong.util.Crypt;
import com.torneza.wuyitong.util.Settings;

import host.Host;

import java.net.InetSocketAddress;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Register, reset password, profile, balance, messages, advice, SMS invitation; pushes. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The one number these tests register; user() looks its record up by it.
	 */
	private static final String PHONE = "13800000001";
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.launch();
		// Swipes the welcome pager to index 4, its last page where the start button shows, then
		// taps it to reach MainActivity.
		host.scroll("welcome_pagers", 4);
		host.tap("start");
	}

	@After
	public void tearDown() {
		// setUp builds a new Host for every test, so each one is stopped here.
		host.stop();
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private String dialog() {
		// Message text of the newest dialog, read through Robolectric's dialog shadow.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private Map<String, Object> user() {
		// The office's record for PHONE as a map, or null before registering, as the null checks
		// below rely on.
		return host.office.user(PHONE);
	}

	/** registers PHONE as a student through the register screen and its pickers, back on MainActivity */
	private void register() {
		host.tap("btn_goto_register");
		host.type("reg_phone", PHONE);
		host.tap("validate_code_btn");
		// The captcha is read back from the office after the send button asked for one, so the
		// right code is always typed.
		host.type("reg_validate_number", host.office.lastCaptcha(PHONE));
		host.type("reg_secret", "abc123");
		host.type("reg_name", "张三");
		host.tap("reg_city");
		host.item("select_items_list_view", 2); // 台山
		host.tap("reg_school_name");
		host.item("select_items_list_view", 0); // 五邑大学
		host.tap("reg_join_year");
		// Join year is the second entry of the year picker.
		host.item("select_items_list_view", 1);
		host.tap("btn_register");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void registerChecksEachFieldThenKeepsTheUser() {
		host.tap("btn_goto_register");
		// Seven digits fail the 11-digit check before any SMS goes out, so the outbox stays empty.
		host.type("reg_phone", "1380000");
		host.tap("validate_code_btn");
		assertEquals("信息有误 请输入正确的11位手机号码", Host.toast());
		assertTrue(host.office.outbox.isEmpty());
		host.type("reg_phone", PHONE);
		host.tap("validate_code_btn");
		// Outbox entries have the form "SMS <phone> <code>".
		assertEquals("SMS " + PHONE + " " + host.office.lastCaptcha(PHONE), host.office.outbox.get(0));

		// From here each tap of register stops at the first missing or wrong field, in this order:
		// captcha, password, name, hometown, school, join year.
		host.tap("btn_register");
		assertEquals("信息有误 请输入正确的验证码!", Host.toast());
		host.type("reg_validate_number", host.office.lastCaptcha(PHONE));
		host.tap("btn_register");
		assertEquals("信息有误 请输入密码!", Host.toast());
		host.type("reg_secret", "abc123");
		host.tap("btn_register");
		assertEquals("信息有误 请输入正确的姓名！", Host.toast());
		host.type("reg_name", "张三");
		host.tap("btn_register");
		assertEquals("信息有误 请输入正确的籍贯!", Host.toast());
		host.tap("reg_city");
		assertTrue(host.top() instanceof SelectActivity);
		host.item("select_items_list_view", 3);
		assertEquals("开平", text("reg_city"));
		host.tap("btn_register");
		assertEquals("信息有误 请输入正确的学校!", Host.toast());
		host.tap("reg_school_name");
		host.item("select_items_list_view", 1);
		assertEquals("江门职业技术学院", text("reg_school_name"));
		host.tap("btn_register");
		assertEquals("信息有误 请输入正确的入学年份!", Host.toast());
		// No user is stored while any check fails.
		assertNull(user());

		host.tap("reg_no_in_school"); // not a student: school and year are not asked
		host.tap("reg_sex_girl");
		host.tap("btn_register");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("提示 恭喜您，注册成功！欢迎使用岭南通票务系统！", Host.toast());
		Map<String, Object> u = user();
		// The office keeps the MD5 of the password, not its text.
		assertEquals(Crypt.md5("abc123"), u.get("password"));
		assertEquals("开平", u.get("hometown"));
		// Identity 2 follows from the not-in-school box and sex 2 from the girl button; school is
		// then stored empty.
		assertEquals(2, u.get("identity"));
		assertEquals("", u.get("school"));
		assertEquals(2, u.get("sex"));
		App app = (App) host.top().getApplication();
		// The token the office issued is held both in the app's in-memory card and as JSON under
		// the u_vcard_ex setting.
		assertEquals(u.get("token"), app.getUserVCard().getToken());
		String saved = new Settings(app).getString("u_vcard_ex", null);
		assertTrue(saved, saved.contains("\"token\":\"" + u.get("token") + "\""));
		// Registering also starts push with this API key.
		assertEquals("wuyitong-push-key", PushManager.apiKey);
	}

	@Test
	public void forgotPasswordResetsTheStoredPassword() {
		register();
		// Mismatched new passwords are refused before anything changes; the matching pair then
		// replaces the stored hash.
		host.tap("btn_goto_forgot_password");
		host.type("reset_password_phone", PHONE);
		host.tap("validate_code_btn");
		assertEquals("提示 您好！找回密码的验证码已经发送到您的手机，请注意查收！", Host.toast());
		host.type("reset_password_validate_code", host.office.lastCaptcha(PHONE));
		host.type("reset_new_password_1", "newpw1");
		host.type("reset_new_password_2", "newpw2");
		host.tap("btn_reset_password");
		assertEquals("信息有误 两次输入密码不一样！", Host.toast());
		host.type("reset_new_password_2", "newpw1");
		host.tap("btn_reset_password");
		assertEquals("提示 重设密码成功，请记住新密码！", Host.toast());
		assertEquals(Crypt.md5("newpw1"), user().get("password"));
	}

	@Test
	public void myVCardShowsTheUserAndSavesChanges() {
		register();
		host.tap("btn_goto_vcard");
		assertEquals("张三", text("vcard_name"));
		assertEquals(PHONE, text("vcard_phone"));
		assertEquals("台山", text("vcard_city"));
		assertEquals("五邑大学", text("vcard_school"));
		assertEquals(String.valueOf(user().get("grade")), text("vcard_join_year"));
		// Saving needs the password field even when nothing else changed.
		host.tap("btn_save_vcard");
		assertEquals("提示 请输入密码", Host.toast());

		host.tap("vcard_sex_girl");
		host.tap("vcard_sex_girl"); // a second tap keeps 女
		host.tap("vcard_no_in_school");
		host.tap("vcard_city");
		host.item("select_items_list_view", 4);
		host.tap("vcard_join_year");
		host.item("select_items_list_view", 0);
		host.type("vcard_password", "pw3");
		host.tap("btn_save_vcard");
		assertEquals("提示 更新个人信息成功！", Host.toast());
		Map<String, Object> u = user();
		assertEquals("恩平", u.get("hometown"));
		assertEquals(2, u.get("identity"));
		assertEquals(2, u.get("sex"));
		// The year at picker index 0 is whatever the screen shows, so the stored grade is compared
		// with that label.
		assertEquals(text("vcard_join_year"), String.valueOf(u.get("grade")));
		assertEquals(Crypt.md5("pw3"), u.get("password"));
		// Two taps on the boy button still leave sex at 1, so the button sets the value rather
		// than toggling it.
		host.tap("vcard_sex_boy");
		host.tap("vcard_sex_boy");
		host.tap("btn_save_vcard");
		assertEquals(1, user().get("sex"));
	}

	@Test
	public void balanceShowsTheRefundOfAReturnedTicket() {
		register();
		// book 3 tickets of 65 through the API (booking is another job's screen): tomorrow's 07:30 bus, ticket 11
		// (tickets are numbered by day, 10 a day; today's may have left, and a left bus takes no return)
		String reply = HttpRequest.post(host.office.apiBase() + "order/book", new BasicNameValuePair[] {
				new BasicNameValuePair("token", (String) user().get("token")),
				new BasicNameValuePair("user_id", String.valueOf(user().get("userId"))),
				new BasicNameValuePair("ticket_id", "11"),
				new BasicNameValuePair("count", "3") });
		// The booking must succeed, which the reply shows as status_code 10000.
		assertTrue(reply, reply.contains("\"status_code\":10000"));
		host.tap("btn_goto_orders");
		host.tap("order_item_action");
		// Returns 2 of the 3 tickets; at 65 each the refund is 2 × 65 = 130.0, which the balance
		// screen then shows.
		host.type("text_ticket_number", "2");
		host.tap("btn_confirm");
		host.back();
		host.tap("btn_goto_balance");
		assertTrue(host.top() instanceof BalanceActivity);
		assertEquals(PHONE, text("txt_phone"));
		assertEquals("130.0", text("txt_balance"));
	}

	@Test
	public void feebackSendsAMessageAndAFollowUp() {
		register();
		host.tap("btn_goto_feeback");
		// Buttons here are found by their text; an empty title is refused first, then empty
		// content.
		host.tap("提交");
		assertEquals("提示 请输入标题！", Host.toast());
		host.type("advice_title", "车票问题");
		host.tap("提交");
		assertEquals("提示 请输入建议的内容！", Host.toast());
		host.type("advice_context", "希望增加班次");
		host.tap("提交");
		assertEquals("留言成功！客服将尽快回复您。", dialog());
		host.tap("确认");
		assertTrue(host.top() instanceof MainActivity);

		// Reopening feedback shows the last message together with the office's automatic reply.
		host.tap("btn_goto_feeback");
		assertEquals("车票问题", text("f_title"));
		assertEquals("希望增加班次", text("f_content"));
		assertEquals("您好，您的留言已收到，客服将尽快处理并以短信方式回复您。", text("f_replay"));
		host.tap("r_button");
		assertTrue(host.top() instanceof FeebackReplayActivity);
		host.type("context", "什么时候增加？");
		host.tap("提交");
		// Submitting a follow-up returns to the feedback screen, which lists it as the second
		// content.
		assertTrue(host.top() instanceof FeebackActivity);
		assertEquals("什么时候增加？", text("f_content2"));
	}

	@Test
	public void adviceNeedsAUserTitleAndContent() {
		// Without a registered user the advice screen is refused and the app stays on
		// MainActivity.
		host.tap("btn_goto_advice");
		assertEquals("提示 请先登录再发表建议！", Host.toast());
		assertTrue(host.top() instanceof MainActivity);

		register();
		host.tap("btn_goto_advice");
		host.tap("提交");
		assertEquals("提示 请输入标题！", Host.toast());
		host.type("advice_title", "建议");
		host.tap("提交");
		assertEquals("提示 请输入建议的内容！", Host.toast());
		host.type("advice_context", "增加夜班车");
		host.tap("提交");
		// The confirmation dialog shows over AdviceActivity, and only tapping confirm goes back
		// home.
		assertTrue(host.top() instanceof AdviceActivity);
		assertEquals("留言成功！客服将尽快回复您。", dialog());
		host.tap("确认");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void invitationSmsEarnsTheUserFivePoints() {
		register();
		host.tap("btn_goto_invite");
		// The message box starts with the app's default invitation text.
		assertEquals("我在用五邑通手机订长途车票，查班次、订票、退票都很方便，快来注册吧！", text("txt_msg"));
		// Seven digits fail the phone check first; a blank message fails next.
		host.type("txt_contact", "1390000");
		host.tap("btn_send_msg");
		assertEquals("提示 请输入邀请人的正确手机号码！", Host.toast());
		host.type("txt_contact", "13900000002");
		host.type("txt_msg", " ");
		host.tap("btn_send_msg");
		assertEquals("提示 请输入邀请信息", Host.toast());
		host.type("txt_msg", "来用五邑通");
		host.tap("btn_send_msg"); // the host's SMS service sends it and reports it sent
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("13900000002", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("来用五邑通", sms.getLastSentTextMessageParams().getText());
		assertEquals("提示 邀请成功，恭喜您获得5积分！邀请更多好友注册可以获得更多积分哦！", Host.toast());
		// The office credits 5 points for the sent invitation.
		assertEquals(5, user().get("score"));
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void invitationsLeaveNoSmsReceiversBehind() {
		host.tap("btn_goto_invite");
		host.type("txt_contact", "13900000002");
		host.tap("btn_send_msg"); // sent and delivered, as the host's SMS service reports
		// Without a user the send still succeeds, but no points are given.
		assertTrue(Host.toast().startsWith("提示 邀请成功！您还没登录系统"));
		// A second send; afterwards neither the sent nor the delivered action may still have a
		// receiver registered.
		host.tap("btn_send_msg");
		for (String action : new String[] { "SENT_SMS_ACTION", "DELIVERED_SMS_ACTION" }) {
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).isEmpty());
		}
	}

	@Test
	public void pickedContactGivesOnlyItsMobileNumber() {
		host.tap("btn_goto_invite");
		host.tap("btn_pick_contact");
		host.item("list", 1); // 韩梅梅: a home number only
		assertEquals("", text("txt_contact"));
		host.tap("btn_pick_contact");
		host.item("list", 2); // 王老师: no number
		assertEquals("", text("txt_contact"));
		host.tap("btn_pick_contact");
		host.item("list", 0); // 李雷: a home and a mobile number
		// From a contact with both a home and a mobile number, only the mobile one is copied into
		// the box.
		assertTrue(host.top() instanceof SensSmsActivity);
		assertEquals("13900000003", text("txt_contact"));
	}

	@Test
	public void pushedMessageAndAdvertShowAfterRegistering() {
		// Before registering, delivery returns false and nothing opens.
		assertFalse(PushManager.deliver("停运通知", "明天暂停发车", null));
		register();
		assertTrue(PushManager.deliver("停运通知", "明天<b>暂停</b>发车", null));
		// settle lets the broadcast and the activity start run before the checks.
		host.settle();
		assertTrue(host.top() instanceof NoticeDetailsActivity);
		assertEquals("停运通知", text("notice_details_title"));
		// The HTML tags in the pushed content are gone from the shown text.
		assertEquals("明天暂停发车", text("notice_details_content"));
		host.back();
		assertTrue(PushManager.deliver("加班通知", "今晚加开班次", "")); // custom content that is no advert
		host.settle();
		assertEquals("加班通知", text("notice_details_title"));
		host.back();
		// {"id":1} parses as an advert with a positive id, so the receiver passes it as "adv" data
		// and the screen shows that advert's notice with an empty bar title.
		PushManager.deliver(null, null, "{\"id\":1}");
		host.settle();
		assertEquals("", text("navi_title"));
		assertEquals("退票规则说明", text("notice_details_title"));
		assertEquals("2024-03-01", text("notice_details_time"));
	}

	@Test
	public void wrongCaptchaIsRefused() {
		host.tap("btn_goto_register");
		host.type("reg_phone", PHONE);
		host.tap("validate_code_btn");
		String right = host.office.lastCaptcha(PHONE);
		// Types a code sure to differ from the real one: 111111 if the real one happens to be
		// 000000.
		host.type("reg_validate_number", right.equals("000000") ? "111111" : "000000");
		host.type("reg_secret", "abc123");
		host.type("reg_name", "张三");
		host.tap("reg_city");
		host.item("select_items_list_view", 0);
		// Not in school skips school and year, so only the captcha can fail.
		host.tap("reg_no_in_school");
		host.tap("btn_register");
		assertEquals("错误提示 验证码错误！", Host.toast());
		assertTrue(host.top() instanceof RegisterActivity);
		assertNull(user());
	}

	@Test
	public void wrongTokenShowsTheOfficeMessage() {
		Settings s = new Settings(host.top());
		// A saved card whose token the office does not know, so the balance request gets the
		// office's own error message.
		s.set("u_vcard_ex", "{\"userId\":1,\"token\":\"stale\",\"phone\":\"" + PHONE + "\"}");
		host.open(new Intent(host.top(), MainActivity.class)); // the app started again with a saved user
		host.tap("btn_goto_balance");
		assertEquals("错误提示 登录已失效，请重新登录！", Host.toast());
		// On that error the balance field stays empty.
		assertEquals("", text("txt_balance"));
	}

	@Test
	public void unparsableReplyGivesTheServerErrorMessage() throws Exception {
		register();
		// A local server on a free port that answers every path with an HTML page instead of JSON.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			byte[] page = "<html>系统维护中</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		proxy.start();
		try {
			// Points the app's API base at that server, so the balance request gets HTML back and
			// the app shows its server error text.
			AbstractApi.updateApiHose("http://127.0.0.1:" + proxy.getAddress().getPort() + "/api/");
			host.tap("btn_goto_balance");
			assertEquals("错误提示 很抱歉，服务器出错！暂时不能连接到服务器，请稍候再试。", Host.toast());
			assertEquals("", text("txt_balance"));
		} finally {
			// Runs even when an assertion fails, so the port is released.
			proxy.stop(0);
		}
	}
}
