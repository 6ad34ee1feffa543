/*
 * Robolectric tests of rules the ticket screens rest on: the grouping adapter turns a flat ticket
 * list into date title rows, one row per start place and a footer; SQLHelper keeps search history
 * per flag and number pair; and the main screen's date picker, driven through a Host that runs the
 * whole app against its own ticket office, takes only today up to 15 days ahead. The tests share
 * only the host field, which is set only when a test launches the app.
 */
package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.torneza.wuyitong.adapter.GroupTicketListAdapter;
import com.torneza.wuyitong.adapter.GroupTicketListAdapter.GroupTicket;
import com.torneza.wuyitong.db.SQLHelper;
import com.torneza.wuyitong.model.Area;
import com.torneza.wuyitong.model.Ticket;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the ticket jobs rest on: grouping, search history, return counts, the 15-day date. */
@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {
	/**
	 * Stays null in tests that never call toMain, so tearDown stops a host only when one was
	 * started.
	 */
	private Host host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	/**
	 * Every ticket costs 60, so each time and price text in the grouping test ends in 60.0.
	 */
	private static Ticket ticket(String date, String time, String from, String tip) {
		Ticket t = new Ticket();
		t.setStartDate(date);
		t.setGoTime(time);
		t.setStartPlaceName(from);
		t.setPrice(60);
		t.setTip(tip);
		return t;
	}

	@Test
	public void groupsTicketsByDateAndPlaceSortedByDate() throws Exception {
		GroupTicketListAdapter a = new GroupTicketListAdapter(RuntimeEnvironment.getApplication());
		List<Ticket> list = new ArrayList<Ticket>(Arrays.asList(ticket("2030-01-02", "09:00", "甲", "t1"),
				ticket("2030-01-01", "08:00", "甲", "t2"), ticket("2030-01-01", "10:00", "甲", "t3"),
				ticket("2030-01-01", "11:00", "乙", "t4")));
		a.add(list, "终点站");
		// Six items: title 2030-01-01, a row for 甲 with both of its times, a row for 乙, title
		// 2030-01-02, a row for 甲, then the footer.
		assertEquals(6, a.getCount());
		GroupTicket g = (GroupTicket) a.getItem(0);
		assertTrue(g.isTitle);
		assertEquals("2030-01-01", g.date);
		g = (GroupTicket) a.getItem(1);
		// Two tickets with the same date and place share one row, their times in order and joined
		// by " | ".
		assertEquals("08:00 ￥<font color='#FF0000'>60.0</font> | 10:00 ￥<font color='#FF0000'>60.0</font>",
				g.timeAndPrice);
		assertEquals("终点站", g.toPlaceName);
		assertEquals("乙", ((GroupTicket) a.getItem(2)).startPlaceName);
		g = (GroupTicket) a.getItem(3);
		assertTrue(g.isTitle);
		assertEquals("2030-01-02", g.date);
		assertEquals("09:00 ￥<font color='#FF0000'>60.0</font>", ((GroupTicket) a.getItem(4)).timeAndPrice);
		g = (GroupTicket) a.getItem(5);
		assertTrue(g.isFooter);
		assertEquals("t1", g.getTips());
	}

	private static Area area(String city, String code, String name) {
		Area a = new Area();
		a.setCityCode(city);
		a.setAreaCode(code);
		a.setAreaName(name);
		return a;
	}

	@Test
	public void searchHistoryRoundTripsBySqlHelper() {
		SQLHelper db = new SQLHelper(RuntimeEnvironment.getApplication());
		db.saveSearchHistory(Arrays.asList(area("JM", "JM02", "蓬江区"), area("JM", "JM01", "江门新会")), false, 1);
		db.saveSearchHistory(Arrays.asList(area("GZ", "GZ01", "越秀区")), false, 2);
		db.saveSearchHistory(Arrays.asList(area("AM", "AM01", "澳门半岛")), true, 1);
		// Saving the pair (false, 1) again replaces its earlier list rather than adding to it:
		// 江门新会 is gone and 台山 comes first.
		db.saveSearchHistory(Arrays.asList(area("JM", "JM03", "台山"), area("JM", "JM02", "蓬江区")), false, 1);
		List<Area> from = db.getSearchHistory(false, 1);
		assertEquals(2, from.size());
		assertEquals("台山", from.get(0).getAreaName());
		assertEquals("JM02", from.get(1).getAreaCode());
		assertEquals("JM", from.get(1).getCityCode());
		assertEquals("越秀区", db.getSearchHistory(false, 2).get(0).getAreaName());
		assertEquals("AM01", db.getSearchHistory(true, 1).get(0).getAreaCode());
		// A pair that was never saved gives an empty list, not null.
		assertTrue(db.getSearchHistory(true, 2).isEmpty());
	}

	/**
	 * Turns the welcome pager to page 4, where the start button shows, and taps it.
	 */
	private void toMain() {
		host = new Host();
		host.launch();
		host.scroll("welcome_pagers", 4);
		host.tap("start");
	}

	/**
	 * The offset counts days from today; the dialog's positive button hands the date to the app,
	 * and settle waits for its reply.
	 */
	private void pickDate(int offset) {
		host.tap("txt_date");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	@Test
	public void datePickerTakesOnlyTodayTo15DaysAhead() {
		toMain();
		host.tap("btn_goto_line_list");
		// Yesterday is refused, and searching with no accepted date asks for one.
		pickDate(-1);
		assertEquals("提示 只能选择15天内的日期！", Host.toast());
		host.tap("btn_search_tikets");
		assertEquals("提示 请选择预定日期", Host.toast());
		pickDate(16);
		assertEquals("提示 只能选择15天内的日期！", Host.toast());
		// 15 and 0 are the inclusive bounds that are accepted; the text shows the date as
		// TicketJobsTest.day formats it.
		pickDate(15);
		assertEquals("日期: " + TicketJobsTest.day(15), ((TextView) host.view("txt_date")).getText().toString());
		pickDate(0);
		assertEquals("日期: " + TicketJobsTest.day(0), ((TextView) host.view("txt_date")).getText().toString());
		pickDate(4);
		host.tap("btn_search_tikets");
		assertEquals(TicketJobsTest.day(4), ((TextView) host.view("filter_to_place")).getText().toString());
		// After a search, the list holds tickets from the host's ticket office.
		assertFalse(((android.widget.ListView) host.view("ticket_list")).getCount() == 0);
	}
}
