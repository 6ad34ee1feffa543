/*
 * Walks the ticket flow through Host: searching from the ticket order screen and from the line
 * list, filtering by place, area and date, search history, line intros, booking from a ticket's
 * detail, then listing, returning and inspecting orders. The office's timetable and prices fix the
 * expected rows and amounts, and day() turns an offset from today into the yyyy-MM-dd dates the
 * app prints. Booking and order tests log in through login() first, while search tests run without
 * a user.
 */
package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torneza.wuyitong.activity.LineDetailActivity;
import com.torneza.wuyitong.activity.OrderDetailsActivity;
import com.torneza.wuyitong.activity.PayActivity;
import com.torneza.wuyitong.activity.TicketDetailActivity;
import com.torneza.wuyitong.db.SQLHelper;
import com.torneza.wuyitong.model.Area;

import host.Host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ticket order, line list, line and ticket details, booking, orders and returns. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.launch();
		host.scroll("welcome_pagers", 4);
		host.tap("start");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Uses the current date and default time zone, so within one run the dates match what the app
	 * prints.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private String rowText(String listId, int pos, String id) {
		ListView list = (ListView) host.view(listId);
		// getChildAt counts only attached rows, so the adapter position is shifted by the first
		// visible one; pos must be on screen.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// The row's view is looked up by its resource name at runtime.
		return ((TextView) row.findViewById(host.top().getResources().getIdentifier(id, "id",
				host.top().getPackageName()))).getText().toString();
	}

	/** registers a user through RegisterActivity and returns to the home screen */
	private void login() {
		host.tap("btn_goto_register");
		host.type("reg_phone", "13800000001");
		host.tap("validate_code_btn");
		host.type("reg_validate_number", host.office.lastCaptcha("13800000001"));
		host.type("reg_secret", "abc123");
		host.type("reg_name", "张三");
		host.tap("reg_city");
		// First hometown; not in school then skips school and year.
		host.item("select_items_list_view", 0);
		host.tap("reg_no_in_school");
		host.tap("btn_register");
		assertEquals("MainActivity", host.top().getClass().getSimpleName());
	}

	/** TicketOrderActivity: 江门 蓬江区 → 广州 越秀区 省汽车客运站, then 查询 */
	private void searchFromTicketOrder() {
		host.tap("btn_goto_ticket_order");
		host.tap("text_from_city");
		host.item("select_items_list_view", 0);
		host.tap("btn_from_location");
		// Three picks in a row from the same list: the start area, then the end area and its
		// station, as the header comment lists.
		host.item("select_items_list_view", 1);
		host.item("select_items_list_view", 0);
		host.item("select_items_list_view", 0);
		host.tap("btn_confirm_end_city");
		host.tap("btn_search_tikets");
	}

	/** LineListActivity: 江门 所有区域 → 广州 所有区域, date filter to the day after tomorrow */
	private void searchFromLineList() {
		host.tap("btn_goto_line_list");
		// Searches the line list's default route; the date filter's third entry then picks the day
		// after tomorrow.
		host.tap("btn_search_tikets");
		host.tap("filter_to_place");
		host.item("filter_list", 2);
	}

	@Test
	public void ticketOrderSearchGroupsByDateAndExpands() {
		searchFromTicketOrder();
		ListView list = (ListView) host.view("ticket_list");
		// 15 dates, each a date header plus one ticket row, plus a last row with the pay info: 15
		// × 2 + 1 = 31.
		assertEquals(15 * 2 + 1, list.getCount());
		assertEquals("出发日期:" + day(0), rowText("ticket_list", 0, "title_date"));
		assertEquals("班次:08:00 ￥60.0", rowText("ticket_list", 1, "price_and_time"));
		assertEquals("出发日期:" + day(1), rowText("ticket_list", 2, "title_date"));
		host.scroll("ticket_list", list.getCount() - 1);
		assertEquals("在校学生凭学生证购票享九折优惠。", text("pay_info"));
		host.scroll("ticket_list", 0);

		// Tapping a row of the second date narrows the list to that date: its header and one
		// ticket.
		host.item("ticket_list", 3);
		assertEquals("出发日期:" + day(1), text("title_date"));
		assertEquals(2, ((ListView) host.view("ticket_list")).getCount());
		host.item("ticket_list", 1);
		assertTrue(host.top() instanceof TicketDetailActivity);
		assertEquals(day(1) + " 08:00", text("title_date"));
		assertEquals("省汽车客运站", text("end_address"));
	}

	@Test
	public void ticketOrderFiltersRerunAndHistoryReruns() {
		searchFromTicketOrder();
		host.tap("filter_to_place");
		// Place filter entry 1 changes the destination station, and with it the time shown.
		host.item("filter_list", 1);
		assertEquals("终点:流花车站", rowText("ticket_list", 1, "end_place"));
		assertEquals("班次:17:30 ￥60.0", rowText("ticket_list", 1, "price_and_time"));
		host.tap("filter_from_area");
		host.item("filter_list", 0);
		assertEquals("江门新会", text("filter_from_area"));
		// Changing the end area resets the place to that area's first station.
		host.tap("filter_to_area");
		host.item("filter_list", 0);
		assertEquals("天河客运站", text("filter_to_place"));
		assertEquals("班次:07:30 ￥65.0", rowText("ticket_list", 1, "price_and_time"));

		// navi_left opens the search history, newest first, where each filter change counts as a
		// search.
		host.tap("navi_left");
		assertEquals("江门新会 到 天河客运站", text("view_history1"));
		// view_history4 holds the first search, made before the three filter changes.
		assertEquals("蓬江区 到 省汽车客运站", text("view_history4"));
		host.tap("view_history4");
		assertEquals("省汽车客运站", text("filter_to_place"));
		assertEquals("班次:08:00 ￥60.0", rowText("ticket_list", 1, "price_and_time"));
		host.tap("navi_left");
		// Rerunning a history entry moves it back to the top.
		assertEquals("蓬江区 到 省汽车客运站", text("view_history1"));
	}

	@Test
	public void searchHistoryKeepsTheTenNewest() {
		// Three parallel lists, one Area per earlier search: start area, end area and station,
		// saved with kinds 1, 2 and 3.
		List<Area> from = new ArrayList<Area>(), to = new ArrayList<Area>(), places = new ArrayList<Area>();
		for (int i = 1; i <= 10; i++) { // ten earlier searches, the newest first
			from.add(Area.fromJson("{'cityCode':'JM','areaCode':'JM04','areaName':'开平'}"));
			to.add(Area.fromJson("{'cityCode':'GZ','areaCode':'GZ04','areaName':'白云区'}"));
			places.add(Area.fromJson("{'areaCode':'GZ04','placeCode':'P" + i + "','placeName':'站" + i + "'}"));
		}
		SQLHelper db = new SQLHelper(host.top());
		db.saveSearchHistory(from, false, 1);
		db.saveSearchHistory(to, false, 2);
		db.saveSearchHistory(places, false, 3);
		// One more search makes eleven, but only ten are kept, so the oldest (站10) drops and 站9
		// becomes tenth.
		searchFromTicketOrder();
		host.tap("navi_left");
		assertEquals("蓬江区 到 省汽车客运站", text("view_history1"));
		assertEquals("开平 到 站9", text("view_history10"));
		// Rerunning the second entry brings 站1 to the top above the newest search.
		host.tap("view_history2");
		host.tap("navi_left");
		assertEquals("开平 到 站1", text("view_history1"));
		assertEquals("蓬江区 到 省汽车客运站", text("view_history2"));
	}

	@Test
	public void endAreaNeedsAStartAreaFirst() {
		host.tap("btn_goto_ticket_order");
		host.tap("btn_from_location");
		host.back(); // closes the start-area popup
		host.tap("btn_pick_end_area");
		assertEquals("请先选择上车区域！", Host.toast());
	}

	@Test
	public void endCityPickSetsTheDestination() {
		host.tap("btn_goto_ticket_order");
		host.tap("btn_from_location");
		host.back(); // closes the start-area popup
		host.tap("btn_pick_end_city");
		// The end-city picker's first entry sets 广州 as the destination while the start stays 江门.
		host.item("select_items_list_view", 0);
		assertEquals("江门", text("text_from_city"));
		assertEquals("广州", text("text_to_city"));
	}

	@Test
	public void idealLineNeedsLoginAndClearsItsBox() {
		searchFromTicketOrder();
		// The ideal-line box is in the list's last row, so the list is scrolled there first.
		host.scroll("ticket_list", ((ListView) host.view("ticket_list")).getCount() - 1);
		host.type("ideal_line_msg", "早上六点的车");
		host.tap("btn_submit_ideal_line");
		assertEquals("请先登录再提交你的理想班次。", Host.toast());
		// Two backs return home before logging in.
		host.back();
		host.back();
		login();
		host.tap("btn_goto_ticket_order");
		// History entry 1 reruns the earlier search without picking again.
		host.tap("view_history1");
		host.scroll("ticket_list", ((ListView) host.view("ticket_list")).getCount() - 1);
		host.type("ideal_line_msg", "早上六点的车");
		host.tap("btn_submit_ideal_line");
		assertTrue(Host.toast().startsWith("留言成功！"));
		// A successful submit empties the box.
		assertEquals("", text("ideal_line_msg"));
	}

	@Test
	public void lineIntroOpensLineDetail() {
		host.tap("btn_goto_ticket_order");
		// navi_right on the ticket order screen opens the list of 5 lines.
		host.tap("navi_right");
		assertEquals(5, ((ListView) host.view("line_list")).getCount());
		host.item("line_list", 1);
		assertTrue(host.top() instanceof LineDetailActivity);
		assertEquals("江门蓬江—广州越秀", text("navi_title"));
		assertTrue(text("route_summary").contains("江鹤高速"));
	}

	@Test
	public void lineListSearchesByAreaAndDate() {
		host.tap("btn_goto_line_list");
		host.tap("btn_to_location");
		host.item("city_list", 0);
		host.item("area_list", 0);
		host.tap("btn_selected_area");
		// The destination picked is the same city as the start, so the search is refused.
		host.tap("btn_search_tikets");
		assertEquals("出发城市和到达城市不能相同!", Host.toast());

		host.tap("btn_from_location");
		host.item("city_list", 0);
		host.item("area_list", 2);
		host.tap("btn_selected_area");
		host.tap("btn_to_location");
		host.item("city_list", 1);
		host.item("area_list", 0);
		host.tap("btn_selected_area");
		host.tap("btn_search_tikets");
		assertEquals("蓬江区", text("filter_from_area"));
		assertEquals(2, ((ListView) host.view("ticket_list")).getCount());
		assertEquals("五邑大学", rowText("ticket_list", 1, "start_address"));

		host.tap("filter_to_place");
		host.item("filter_list", 3);
		assertEquals(day(3), text("filter_to_place"));
		assertEquals(2, ((ListView) host.view("ticket_list")).getCount());
		// Date and area filters combine; 天河区 has no tickets on that date.
		host.tap("filter_to_area");
		host.item("filter_list", 5);
		assertEquals("天河区", text("filter_to_area"));
		assertEquals(0, ((ListView) host.view("ticket_list")).getCount());
		// Changing the start area brings rows back.
		host.tap("filter_from_area");
		host.item("filter_list", 1);
		assertEquals("07:30", rowText("ticket_list", 0, "start_time"));
		assertEquals("广州东站", rowText("ticket_list", 1, "end_address"));
		host.item("ticket_list", 1);
		assertEquals(day(3) + " 14:00", text("title_date"));
		host.back(); // the list keeps its route
		assertEquals("江门-广州", text("navi_title"));
		host.tap("filter_to_place");
		host.item("filter_list", 1);
		assertEquals("江门新会", text("filter_from_area"));
		assertEquals("天河区", text("filter_to_area"));
	}

	@Test
	public void macauModeUsesMacauListAndQuery() {
		// Macau mode titles the list 澳门自由行 and queries the Macau routes.
		host.tap("btn_goto_macho");
		assertEquals("澳门自由行", text("navi_title"));
		host.tap("btn_from_location");
		host.item("city_list", 1);
		host.tap("btn_to_location");
		host.item("city_list", 0);
		host.tap("btn_search_tikets");
		assertEquals("澳门-江门", text("navi_title"));
		assertEquals(1, ((ListView) host.view("ticket_list")).getCount());
		assertEquals("关闸", rowText("ticket_list", 0, "start_address"));
		assertEquals("15:30", rowText("ticket_list", 0, "start_time"));
	}

	@Test
	public void isLineOpensLineListAndALineItsDetail() {
		host.tap("btn_goto_line_intro");
		ListView list = (ListView) host.view("line_list");
		assertEquals(5, list.getCount());
		assertEquals("江门新会—广州天河", rowText("line_list", 0, "line_item_name"));
		host.item("line_list", 0);
		assertTrue(host.top() instanceof LineDetailActivity);
		assertEquals("江门新会—广州天河", text("navi_title"));
	}

	@Test
	public void ticketDetailBooksAndOpensPay() {
		searchFromLineList();
		host.item("ticket_list", 0);
		host.tap("btn_order");
		assertEquals("请先登录！", Host.toast());
		host.back();
		host.back();
		login();
		searchFromLineList();
		host.item("ticket_list", 0);
		// 30 seats before booking; 2 tickets at 90 make 2 × 90 = 180.0, and the seat count then
		// drops by 2.
		assertEquals("剩30票", text("ticket_seat"));
		host.tap("text_ticket_number");
		host.item("select_items_list_view", 1);
		assertEquals("2", text("text_ticket_number"));
		assertEquals("￥180.0", text("total_amount"));
		host.tap("btn_order");
		assertTrue(host.top() instanceof PayActivity);
		host.back();
		host.back();
		host.item("ticket_list", 0);
		assertEquals("剩28票", text("ticket_seat"));

		host.back();
		host.back();
		host.tap("btn_goto_orders");
		// The new order lists first, for today plus 2, as bought.
		assertEquals("开平—广州白云机场", rowText("order_list", 0, "order_item_name"));
		assertEquals(day(2), rowText("order_list", 0, "order_item_date"));
		assertEquals("已购票", rowText("order_list", 0, "order_item_status"));
	}

	/** from the line list's ticket list: books count (1–3) of a row's ticket and comes back */
	private void book(int ticketRow, int count) {
		host.item("ticket_list", ticketRow);
		host.tap("text_ticket_number");
		// The picker lists counts from 1 at index 0, hence count - 1; the two backs leave
		// PayActivity and the ticket detail.
		host.item("select_items_list_view", count - 1);
		host.tap("btn_order");
		assertTrue(host.top() instanceof PayActivity);
		host.back();
		host.back();
	}

	@Test
	public void ordersLoadMoreReturnAndDetails() {
		login();
		searchFromLineList();
		// Four bookings make four orders; the list shows three until load more fetches the fourth
		// and hides its button.
		book(1, 1);
		book(0, 1);
		book(1, 1);
		book(0, 2);
		host.back();
		host.tap("btn_goto_orders");
		assertEquals(3, ((ListView) host.view("order_list")).getCount());
		host.tap("btn_load_more");
		assertEquals(4, ((ListView) host.view("order_list")).getCount());
		assertEquals(View.GONE, host.view("btn_load_more").getVisibility());

		// Returns 1 of the 2 tickets in the newest order, refunding its price of 90.00 and marking
		// it partly returned.
		host.tap("order_item_action");
		host.type("text_ticket_number", "1");
		host.tap("btn_confirm");
		assertEquals("提示 退票成功，已退还90.00元到您的余额！", Host.toast());
		assertEquals(3, ((ListView) host.view("order_list")).getCount());
		assertEquals("部分退票", rowText("order_list", 0, "order_item_status"));

		host.item("order_list", 0);
		assertTrue(host.top() instanceof OrderDetailsActivity);
		// The newest order has id 4, the fourth booking.
		assertEquals("4", text("order_id"));
		assertEquals(day(2) + " 06:40", text("order_start_date"));
		assertEquals("30座机场快线", text("order_bus_info"));
		assertEquals("90.0", text("order_price"));
		assertEquals("开平义祠车站", text("order_start_address"));
		assertEquals("白云机场", text("order_end_address"));
		assertEquals("1", text("order_count"));
		assertEquals("部分退票", text("order_status"));
		assertEquals("请于开车前30分钟凭订单号到车站取票检票。", text("order_msg"));

		host.back();
		host.back();
		host.tap("btn_goto_balance");
		// The refund shows in the balance.
		assertTrue(host.screen().contains("90.0"));
	}

	@Test
	public void returnCountMustBeANumberFrom1To10() {
		login();
		searchFromLineList();
		host.item("ticket_list", 0);
		host.tap("btn_order");
		host.back();
		host.back();
		host.back();
		host.tap("btn_goto_orders");
		host.tap("order_item_action");
		// Each input with the toast it must give: words and the values 0 and 11 fail the 1 to 10
		// rules, and 2 exceeds the one unreturned ticket.
		String[][] cases = { { "两张", "请输入有效的票数。" }, { "0", "只能退1~10张票。" }, { "11", "只能退1~10张票。" },
				{ "2", "提示 退票数量不能超过未退的1张票！" } };
		for (String[] c : cases) {
			host.type("text_ticket_number", c[0]);
			host.tap("btn_confirm");
			assertEquals(c[0], c[1], Host.toast());
		}
		// None of the refused attempts changes the order's status.
		assertEquals("已购票", text("order_item_status"));
	}
}
