/*
 * Runs a bus-ticket search inside one activity that swaps layouts and tracks the visible screen in
 * currentPage. The first query page requests a list of TiketMap routes into ticketMaps. Start
 * city/area and destination city/area/place choices are built from those routes, each list
 * filtered by the choices made before it, so the start area must be set before the destination
 * area and the destination area before the place. A search moves the choice to the front of a
 * ten-entry SQLite history and requests tickets. onResponse fills the grouped ticket list, and
 * tapping a group expands it into a flat dated list.
 */
package com.torneza.wuyitong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.adapter.GroupTicketListAdapter;
import com.torneza.wuyitong.adapter.LineListAdapter;
import com.torneza.wuyitong.adapter.SelectAdapter;
import com.torneza.wuyitong.adapter.TicketListAdapter;
import com.torneza.wuyitong.db.SQLHelper;
import com.torneza.wuyitong.model.Area;
import com.torneza.wuyitong.model.Line;
import com.torneza.wuyitong.model.Message;
import com.torneza.wuyitong.model.Ticket;
import com.torneza.wuyitong.model.TiketMap;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class TicketOrderActivity extends SearchBarActivity {
	/**
	 * Copied from app.isMacho() on resume and on the query page; it picks which route request is
	 * sent, which title is shown and which history set SQLHelper reads and writes, and any request
	 * error resets it to false.
	 */
	private boolean isMacho = false;

	private static final int PAGE_QUERY = 0;
	// 选择城市、选中城市并解析区域
	private static final int PAGE_PICK_FROM = 1;
	private static final int PAGE_PICK_TO = 2;
	// 票列表
	private static final int PAGE_GROUP_TICKET_LIST = 3;
	private static final int PAGE_START_AREA_FILTER = 4;
	private static final int PAGE_END_AREA_FILTER = 5;
	private static final int PAGE_END_PLACE_FILTER = 6;
	// 展开票列表
	private static final int PAGE_EXPANSION_TICKET_LIST = 7;
	// 路线列表
	private static final int PAGE_LINE_LIST = 8;
	/**
	 * Decides what back does and which handler on_item_select calls; onResume rebuilds the query
	 * page for every value except PAGE_LINE_LIST, so filter and expanded pages are not restored
	 * after a resume.
	 */
	private int currentPage = PAGE_QUERY;

	/**
	 * Destination-place choices for the popup (type 3) and the end-place filter; rebuilt by
	 * initToPlaceListAdapter from the chosen start area and destination area.
	 */
	private SelectAdapter toPlaceListAdapter;

	/**
	 * Date header added while a ticket group is expanded; changeToTicketList removes it again when
	 * the grouped list is rebuilt.
	 */
	private View expansionTicketHeader;

	private LinkedList<TextView> toCityViewList;

	private PopupWindow popupWindow;

	private LineListAdapter lineListAdapter;
	private ListView lineListView;

	private ListView ticketListView;

	private ListView fromAreaListView;

	private ListView fromCityListView;

	private ListView toAreaListView;
	private ListView toPlaceListView;

	/**
	 * Shared by the start-city and destination-city full-screen lists, so onTextChanged filters it
	 * on both pick pages.
	 */
	private SelectAdapter fromCityListAdapter;
	private SelectAdapter fromAreaListAdapter;
	private SelectAdapter toAreaListAdapter;

	private List<Ticket> ticketList;

	private GroupTicketListAdapter groupTicketAdapter;
	private TicketListAdapter ticketListAdapter;

	/**
	 * Empty until a response with request code 34 replaces its contents; while it stays empty,
	 * changeToQueryPage sends the route request again each time it runs.
	 */
	private LinkedList<TiketMap> ticketMaps;

	private TextView textViewHistory1;

	private TextView textViewHistory2;

	private TextView textViewHistory3;

	private TextView textViewHistory4;

	private TextView textViewHistory5;

	private TextView textViewNoHistory;
	private TextView textViewHistory6;
	private TextView textViewHistory7;
	private TextView textViewHistory8;
	private TextView textViewHistory9;
	private TextView textViewHistory10;
	/**
	 * The three history lists are parallel: index i of each is one past search, and
	 * initHistorySearch shows entries only when all three sizes match.
	 */
	private List<Area> historyToArea;
	private List<Area> historyToPlace;
	private List<Area> historyFromArea;
	/**
	 * The current selections; on_search_tikets needs the from city and area, and the to city, area
	 * and place, all non-null.
	 */
	private Area currentFromCity;
	private Area currentFromArea;
	private Area currentToCity;
	private Area currentToArea;
	private Area currentToPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both cities are preset so the query page shows names before any choice, while the start
		// area, destination area and place stay null until picked.
		currentFromCity = new Area();
		currentFromCity.setCityCode("JM");
		currentFromCity.setCityName("江门");
		currentFromCity.setAreaCode("JM01");
		currentFromCity.setAreaName("江门新会");
		currentToCity = new Area();
		currentToCity.setCityCode("GZ");
		currentToCity.setCityName("广州");
		currentToCity.setAreaCode("GZ05");
		currentToCity.setAreaName("天河区");
		// Starting with an empty list makes the first changeToQueryPage, reached from onResume,
		// request the route data.
		ticketMaps = new LinkedList<TiketMap>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the selection popup is open, the layout under it is left as it is; otherwise the
		// screen is rebuilt for currentPage.
		if (popupWindow != null && popupWindow.isShowing()) {

		} else {
			isMacho = app.isMacho();
			SQLHelper db = new SQLHelper(this);
			if (isMacho) {
			}
			db.close();
			// Every page except the line list falls back to the query page, which rebuilds its
			// layout and history views.
			switch (currentPage) {
			case PAGE_QUERY:
				changeToQueryPage();
				break;
			case PAGE_PICK_FROM:
				changeToQueryPage();
				break;
			case PAGE_PICK_TO:
				changeToQueryPage();
				break;
			case PAGE_GROUP_TICKET_LIST:
				changeToQueryPage();
				break;
			case PAGE_START_AREA_FILTER:
				changeToQueryPage();
				break;
			case PAGE_END_AREA_FILTER:
				changeToQueryPage();
				break;
			case PAGE_END_PLACE_FILTER:
				changeToQueryPage();
				break;
			case PAGE_EXPANSION_TICKET_LIST:
				changeToQueryPage();
				break;
			case PAGE_LINE_LIST:
				changeToLineList();
				break;
			default:
				changeToQueryPage();
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * 从地图中提取不重复的城市
	 */
	private void trancateFromCity() {
		if (ticketMaps == null || ticketMaps.size() == 0) {
			msg("没有路线数据，请检查你的网络再试！");
		} else {
			LinkedList<Area> cityList = new LinkedList<Area>();
			if (ticketMaps != null) {
				for (TiketMap ticketMap : ticketMaps) {
					Area area = new Area();
					area.setCityCode(ticketMap.getStartCityCode());
					area.setCityName(ticketMap.getStartCityName());
					area.setAreaCode(ticketMap.getStartAreaCode());
					area.setAreaName(ticketMap.getStartAreaName());
					if (!hasArea(cityList, area, 1)) {
						area.setDisplayType(1);
						cityList.add(area);
					}
				}
			}
			if (fromCityListAdapter == null) {
				fromCityListAdapter = new SelectAdapter(cityList, this, true);
			} else {
				fromCityListAdapter.setList(cityList);
			}

		}
	}

	/*
	 * 是否有同样的城市
	 */
	private boolean hasArea(List<Area> areas, Area area, int type) {
		for (Area item : areas) {
			if (type == 1) {
				if (item.getCityCode().equals(area.getCityCode())) {
					return true;
				}
			} else if (type == 2) {
				if (item.getAreaCode().equals(area.getAreaCode())) {
					return true;
				}
			} else if (type == 3) {
				if (item.getPlaceCode().equals(area.getPlaceCode())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pick pages, the grouped list and the line list return to the query page. The expanded list
	 * goes back to the grouped list and refills it from ticketList without a new request. The
	 * query page and the three filter pages fall through to super.back().
	 */
	private void onBack() {
		if (currentPage == PAGE_PICK_FROM || currentPage == PAGE_PICK_TO || currentPage == PAGE_GROUP_TICKET_LIST) {
			changeToQueryPage();
		} else if (currentPage == PAGE_EXPANSION_TICKET_LIST) {
			visibility(R.id.buy_tiket_notice, View.GONE);
			this.resetFilterIndicator();
			changeToTicketList();
			updateTicketList();
		} else if (currentPage == PAGE_LINE_LIST) {
			changeToQueryPage();
		} else {
			super.back();
		}
	}

	@Override
	public void on_left_click(View v) {
		// Only the query page keeps the base behaviour of the left title button; inner pages step
		// back instead.
		if (currentPage == PAGE_QUERY) {
			super.on_left_click(v);
		} else {
			onBack();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		// BACK is always consumed here, so it moves between inner pages through onBack rather than
		// reaching the base handling; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public void processRequestError(int errorCode, int requestCode, String msg) {
		// 请求失败时关闭澳门模式
		isMacho = false;
		// Saving false in app means later onResume and changeToQueryPage calls read the ordinary
		// mode; this happens on any failed request, not only the route request.
		app.setMacho(isMacho);
		super.processRequestError(errorCode, requestCode, msg);
	}

	/**
	 * The line introduction is requested only when the adapter is first created; later visits
	 * reuse the loaded adapter, and the response branch for request code 14 fills it.
	 */
	public void changeToLineList() {
		currentPage = PAGE_LINE_LIST;
		setContentView(R.layout.line_list);
		super.init();
		setTitle("路线简介");

		lineListView = (ListView) id(R.id.line_list);
		if (lineListAdapter == null) {
			lineListAdapter = new LineListAdapter(this);
			AbstractApi.GsonRequest req = Api.getLineIntro();
			post(req, true);
		}
		lineListView.setAdapter(lineListAdapter);
		lineListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		if (requestCode != 15 && requestCode != 24) {
			if (requestCode == 23) {
				if (data != null && (data instanceof List<?>)) {
					if (ticketList != null)
						ticketList.clear();
					// The old list object is emptied before the field points at the new one.
					ticketList = (List<Ticket>) data;
					updateTicketList();
				} else {
					msg("查找车票失败，请重试！");
					back();
				}
			} else if (requestCode == 14) {
				if (data != null && (data instanceof List<?>)) {
					List<Line> list = (List<Line>) data;
					lineListAdapter.clear();
					lineListAdapter.addAll(list);
					lineListAdapter.notifyDataSetChanged();
					list.clear();

				} else {
					msg("提示", "加载路线列表出错！");
				}

			} else if (requestCode == 11) {
				if (data != null && (data instanceof Message)) {
					msg("留言成功！五邑通客服将第一时间以短信方式回复您，请注意查收。祝您旅途愉快！");
					// 清空输入框
					View commentItem = groupTicketAdapter.getFooter();
					// The footer row is only present when the grouped adapter supplies one, so a
					// missing footer or input field is skipped.
					if (commentItem != null) {
						EditText tx = (EditText) commentItem.findViewById(R.id.ideal_line_msg);
						if (tx != null) {
							tx.setText("");
						}
					}
				}
			} else if (requestCode == 34) {
				if (data != null && (data instanceof List<?>)) {

					List<TiketMap> datas = (List<TiketMap>) data;
					// Contents are replaced in place, so ticketMaps stays the same LinkedList
					// created in onCreate.
					ticketMaps.clear();
					ticketMaps.addAll(datas);// 无视城市数据格式校验
					datas.clear();
				}
			}
		} else {
			if (data == null || !(data instanceof List<?>)) {
				msg("加载路线失败！");
				back();
			}
		}

	}

	/**
	 * The row position comes from the R.string.index tag, and the Line is passed as its toString()
	 * text under "data", with an empty title.
	 */
	public void on_go_to_details(View v) {
		int pos = (Integer) v.getTag(R.string.index);
		Line l = (Line) lineListAdapter.getItem(pos);
		String lineJson = l.toString();
		Intent i = new Intent(this, LineDetailActivity.class);
		i.putExtra("data", lineJson);
		i.putExtra("title", "");
		next(i);
	}

	/**
	 * Rebuilds the grouped ticket layout and empties groupTicketAdapter; results are added
	 * afterwards by updateTicketList or by a ticket response.
	 */
	private void changeToTicketList() {
		currentPage = PAGE_GROUP_TICKET_LIST;
		setContentView(R.layout.tikets_list);
		super.init();
		setTitle(currentFromCity.getCityName() + "-" + currentToCity.getCityName());
		ticketListView = (ListView) id(R.id.ticket_list);
		if (groupTicketAdapter == null) {
			groupTicketAdapter = new GroupTicketListAdapter(this);
		} else {
			groupTicketAdapter.clear();
		}
		// The adapter is detached, the expansion header removed, then the grouped adapter
		// reattached, so the list shows no header from an earlier expansion.
		ticketListView.setAdapter(null);
		ticketListView.removeHeaderView(expansionTicketHeader);
		ticketListView.setAdapter(groupTicketAdapter);
		groupTicketAdapter.notifyDataSetChanged();
		visibility(R.id.buy_tiket_notice, View.GONE);
		// Needs non-null from area, to area and place; on_search_tikets checks all three before it
		// calls this method.
		v(R.id.filter_from_area, currentFromArea.getAreaName());
		v(R.id.filter_to_area, currentToArea.getAreaName());
		v(R.id.filter_to_place, currentToPlace.getPlaceName());

	}

	/**
	 * Adds ticketList to the grouped adapter using the chosen place name; if the adapter throws
	 * ParseException, the error is logged, a message shown and the screen backs out, and notify
	 * still runs afterwards.
	 */
	private void updateTicketList() {
		try {
			if (ticketList != null) {
				groupTicketAdapter.add(ticketList, currentToPlace.getPlaceName());
			}
		} catch (ParseException e) {
			Log.e("TicketOrderActivity", "error when add to group tickets", e);
			msg("程序出错！请再试");
			back();
		}
		groupTicketAdapter.notifyDataSetChanged();
	}

	@Override
	public void on_right_click(View v) {
		changeToLineList();
	}

	public void on_go_to_line_intro(View v) {
		changeToLineList();
	}

	/**
	 * Reads the three history lists for the current mode and fills views only when they are
	 * equally sized and non-empty, walking from the last entry to the first.
	 */
	private void initHistorySearch() {
		textViewNoHistory = (TextView) id(R.id.view_no_history);
		textViewHistory1 = (TextView) id(R.id.view_history1);
		textViewHistory2 = (TextView) id(R.id.view_history2);
		textViewHistory3 = (TextView) id(R.id.view_history3);
		textViewHistory4 = (TextView) id(R.id.view_history4);
		textViewHistory5 = (TextView) id(R.id.view_history5);
		textViewHistory6 = (TextView) id(R.id.view_history6);
		textViewHistory7 = (TextView) id(R.id.view_history7);
		textViewHistory8 = (TextView) id(R.id.view_history8);
		textViewHistory9 = (TextView) id(R.id.view_history9);
		textViewHistory10 = (TextView) id(R.id.view_history10);
		textViewNoHistory.setVisibility(View.VISIBLE);
		textViewHistory1.setVisibility(View.GONE);
		textViewHistory2.setVisibility(View.GONE);
		textViewHistory3.setVisibility(View.GONE);
		textViewHistory4.setVisibility(View.GONE);
		textViewHistory5.setVisibility(View.GONE);
		SQLHelper db = new SQLHelper(this);
		historyFromArea = db.getSearchHistory(isMacho, 1);
		historyToArea = db.getSearchHistory(isMacho, 2);
		historyToPlace = db.getSearchHistory(isMacho, 3);
		if (historyFromArea.size() == historyToArea.size() && historyToArea.size() == historyToPlace.size()
				&& historyFromArea.size() > 0) {
			int size = historyFromArea.size();
			for (int pos = size - 1; pos >= 0; pos--) {
				updateHistoryView(pos);
			}
		}
	}

	/*
	 * 更新界面
	 */
	private void updateHistoryView(int pos) {
		TextView historyView = null;
		switch (pos) {
		case 0:
			historyView = textViewHistory1;
			break;
		case 1:
			historyView = textViewHistory2;
			break;
		case 2:
			historyView = textViewHistory3;
			break;
		case 3:
			historyView = textViewHistory4;
			break;
		case 4:
			historyView = textViewHistory5;
			break;
		case 5:
			historyView = textViewHistory6;
			break;
		case 6:
			historyView = textViewHistory7;
			break;
		case 7:
			historyView = textViewHistory8;
			break;
		case 8:
			historyView = textViewHistory9;
			break;
		case 9:
			historyView = textViewHistory10;
			break;
		default:
			return;
		}
		textViewNoHistory.setVisibility(View.GONE);
		historyView.setVisibility(View.VISIBLE);
		Area fromArea = historyFromArea.get(pos);
		Area toPlace = historyToPlace.get(pos);
		historyView.setText(fromArea.getAreaName() + " 到 " + toPlace.getPlaceName());
	}

	public void on_history(View v) {
		// The view tag holds the history index as text, e.g. "2" selects the third entry.
		int index = Integer.parseInt(v.getTag().toString());
		// One stored Area per side carries both city and area fields, so the same object serves as
		// currentFromCity and currentFromArea, and likewise for the destination.
		currentFromCity = historyFromArea.get(index);
		currentFromArea=historyFromArea.get(index);
		currentToCity = historyToArea.get(index);
		currentToArea = historyToArea.get(index);
		currentToPlace = historyToPlace.get(index);
		updateSearchField(v);
	}

	/**
	 * Labels are written only when every part is present; the three selection adapters are rebuilt
	 * from the restored choice before the search runs, and that search moves the entry to the
	 * front of the history.
	 */
	private void updateSearchField(View v) {
		if (currentFromCity != null && currentFromArea != null) {
			v(R.id.btn_from_location, "出发: " + currentFromCity.getCityName() + " · " + currentFromArea.getAreaName());
		}
		if (currentToCity != null && currentToArea != null && currentToPlace != null) {
			v(R.id.btn_to_location, "到达: " + currentToCity.getCityName() + " · " + currentToArea.getAreaName() + " · "
					+ currentToPlace.getPlaceName());
		}
		initFromAreaListAdapter();
		initToAreaListAdapter();
		initToPlaceListAdapter();
		on_search_tikets(v);
	}

	/**
	 * Rebuilds the search layout and turns the right title button into the line-introduction
	 * button handled by on_right_click. The history is reloaded, and routes are requested only
	 * while ticketMaps is empty, using the mode flag to pick the request.
	 */
	private void changeToQueryPage() {
		currentPage = PAGE_QUERY;
		setContentView(R.layout.search_ticket);
		super.init();
		right.setBackgroundResource(R.drawable.bg_refresh);
		right.setTextColor(Color.WHITE);
		right.setText("线路简介");

		initHistorySearch();
		if (ticketMaps == null || ticketMaps.size() == 0) {
			isMacho = app.isMacho();
			if (isMacho) {
				AbstractApi.GsonRequest req = Api.getMachoAreaList();
				post(req, true);
			} else {
				AbstractApi.GsonRequest req = Api.getCityAreaTiketMap();
				post(req, true);
			}
		}
		if (isMacho) {
			this.setTitle("澳门自由行");
		} else {
			this.setTitle("车票预定");
		}
		if (currentFromCity != null) {
			v(R.id.text_from_city, currentFromCity.getCityName());
		}
		if (currentToCity != null) {
			v(R.id.text_to_city, currentToCity.getCityName());
		}

	}

	/**
	 * Needs a logged-in user and non-blank text in the grouped list's footer; the response branch
	 * for request code 11 later clears the same input field.
	 */
	public void on_submit_ideal_line(View v) {
		UserVCard userVCard = app.getUserVCard();
		if (userVCard == null) {
			msg("请先登录再提交你的理想班次。");
		} else {

			View commentItem = groupTicketAdapter.getFooter();
			if (commentItem != null) {
				EditText tx = (EditText) commentItem.findViewById(R.id.ideal_line_msg);
				String content = tx.getText().toString();
				if (content != null && content.trim().length() > 0) {
					AbstractApi.GsonRequest req = Api.sendMessage(userVCard.getToken(), userVCard.getUserId(), "我的理想班次", content);
					post(req, true);
				} else {
					msg("请先输入你的理想班次！");
				}
			} else {
				msg("提交信息出错！");
			}
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		if (s != null && s.toString().trim().length() > 0) {
			if (currentPage == PAGE_PICK_FROM || currentPage == PAGE_PICK_TO) {
				fromCityListAdapter.filter(s.toString().trim());
			}
		} else {
			if (currentPage == PAGE_PICK_FROM || currentPage == PAGE_PICK_TO) {
				fromCityListAdapter.filter(null);

			}
		}
	}

	/**
	 * Distinct start areas, by area code, of routes from currentFromCity to currentToCity, with
	 * the first one marked selected. Both cities must be non-null; e.g. routes JM01→GZ and JM02→GZ
	 * from JM give [JM01, JM02].
	 */
	private void initFromAreaListAdapter() {
		LinkedList<Area> cityList = new LinkedList<Area>();
		for (TiketMap ticketMap : ticketMaps) {
			Area area = new Area();
			area.setCityCode(ticketMap.getStartCityCode());
			area.setCityName(ticketMap.getStartCityName());
			area.setAreaCode(ticketMap.getStartAreaCode());
			area.setAreaName(ticketMap.getStartAreaName());
			area.setDisplayType(2);
			if (area.getCityCode().equals(currentFromCity.getCityCode())) {
				if (ticketMap.getEndCityCode().equals(currentToCity.getCityCode())) {
					if (!hasArea(cityList, area, 2)) {
						cityList.add(area);
					}
				}
			}
		}
		if (fromAreaListAdapter == null) {
			fromAreaListAdapter = new SelectAdapter(cityList, this, true);
		} else {
			fromAreaListAdapter.setList(cityList);
		}
		fromAreaListAdapter.setSelected(0, true);
	}

	/**
	 * Distinct destination areas of routes leaving exactly the chosen start city and area for
	 * currentToCity; each entry keeps the place of the first route seen for its area.
	 * currentFromArea must be non-null.
	 */
	private void initToAreaListAdapter() {

		LinkedList<Area> cityList = new LinkedList<Area>();
		for (TiketMap ticketMap : ticketMaps) {
			Area area = new Area();
			area.setCityCode(ticketMap.getEndCityCode());
			area.setCityName(ticketMap.getEndCityName());
			area.setAreaCode(ticketMap.getEndAreaCode());
			area.setAreaName(ticketMap.getEndAreaName());
			area.setPlaceCode(ticketMap.getEndPlaceCode());
			area.setPlaceName(ticketMap.getEndPlaceName());
			area.setDisplayType(2);
			if (ticketMap.getEndCityCode().equals(currentToCity.getCityCode())
					&& ticketMap.getStartCityCode().equals(currentFromArea.getCityCode())
					&& currentFromArea.getAreaCode().equals(ticketMap.getStartAreaCode())) {
				if (!hasArea(cityList, area, 2)) {
					cityList.add(area);
				}
			}
		}
		if (toAreaListAdapter == null) {
			toAreaListAdapter = new SelectAdapter(cityList, this, true);
		} else {
			toAreaListAdapter.setList(cityList);
		}
		toAreaListAdapter.setSelected(0, true);
	}

	/**
	 * Distinct destination places, by place code, of routes from the chosen start area into the
	 * chosen destination area; currentToArea and currentFromArea must both be non-null.
	 */
	private void initToPlaceListAdapter() {
		LinkedList<Area> cityList = new LinkedList<Area>();
		for (TiketMap ticketMap : ticketMaps) {
			Area area = new Area();
			area.setCityCode(ticketMap.getEndCityCode());
			area.setCityName(ticketMap.getEndCityName());
			area.setAreaCode(ticketMap.getEndAreaCode());
			area.setAreaName(ticketMap.getEndAreaName());
			area.setPlaceCode(ticketMap.getEndPlaceCode());
			area.setPlaceName(ticketMap.getEndPlaceName());
			area.setDisplayType(3);
			if (area.getAreaCode().equals(currentToArea.getAreaCode())
					&& ticketMap.getStartAreaCode().equals(currentFromArea.getAreaCode())) {
				if (!hasArea(cityList, area, 3)) {
					cityList.add(area);
				}
			}
		}
		if (toPlaceListAdapter == null) {
			toPlaceListAdapter = new SelectAdapter(cityList, this, true);
		} else {
			toPlaceListAdapter.setList(cityList);
		}
		toPlaceListAdapter.setSelected(0, true);
	}

	/**
	 * type 1 comes from the full-screen city list and type 2 from the start-area popup.
	 */
	private void selectFromAddress(int type, int pos, View v) {
		if (type == 1) {
			fromCityListAdapter.setSelected(pos, true);
			Area area = (Area) fromCityListAdapter.getItem(pos);
			// Returns to the search layout without changing currentPage, which stays
			// PAGE_PICK_FROM.
			setContentView(R.layout.search_ticket);
			super.init();
			setTitle("车票预订");
			v(R.id.text_from_city, area.getCityName());
			currentFromCity = area;
			// The old start area belonged to another city, so it is cleared and must be picked
			// again.
			currentFromArea=null;
			// currentToCity ends as the last route leaving the new start city, so the destination
			// is always reachable from it; e.g. routes JM→GZ then JM→FS give FS. With no matching
			// route the old destination is kept.
			for (TiketMap map : ticketMaps) {
				if (map.getStartCityCode().equals(currentFromCity.getCityCode())) {
					Area toCity = new Area();
					toCity.setCityCode(map.getEndCityCode());
					toCity.setCityName(map.getEndCityName());
					toCity.setAreaCode(map.getEndAreaCode());
					toCity.setAreaName(map.getEndAreaName());
					toCity.setPlaceCode(map.getEndPlaceCode());
					toCity.setPlaceName(map.getEndPlaceName());
					currentToCity = toCity;
					v(R.id.text_to_city, currentToCity.getCityName());
				}
			}
		} else if (type == 2) {
			currentFromArea = (Area) fromAreaListAdapter.getItem(pos);
			v(R.id.btn_pick_start_area, "出发地:" + currentFromArea.getAreaName());
			// Picking a start area opens the destination-area popup next.
			on_pick_end_area(v);
		}
	}

	/**
	 * Lists distinct destination cities across all routes, not filtered by the start city, and
	 * sets PAGE_PICK_TO so taps reach selectToAddress.
	 */
	public void on_pick_end_city(View v) {
		setContentView(R.layout.select_list);
		super.initSearchBar();
		super.init();
		setTitle("请选择目的城市");
		ListView listView = (ListView) id(R.id.select_items_list_view);
		LinkedList<Area> cityList = new LinkedList<Area>();
		for (TiketMap map : ticketMaps) {
			Area area = new Area();
			area.setCityCode(map.getEndCityCode());
			area.setCityName(map.getEndCityName());
			area.setAreaCode(map.getEndAreaCode());
			area.setAreaName(map.getEndAreaName());
			area.setDisplayType(1);
			if (!hasArea(cityList, area, 1)) {
				cityList.add(area);
			}
		}

		if (fromCityListAdapter == null) {
			fromCityListAdapter = new SelectAdapter(cityList, this, true);
		} else {
			fromCityListAdapter.setList(cityList);
		}
		fromCityListAdapter.setSelected(0, true);
		currentPage = PAGE_PICK_TO;
		listView.setAdapter(fromCityListAdapter);
		fromCityListAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs the destination city and start area, because initToAreaListAdapter filters on both.
	 */
	public void on_pick_end_area(View v) {
		if (currentToCity == null) {
			msg("请先选择到达城市!");
		} else if (currentFromArea == null) {
			msg("请先选择上车区域！");
		} else {
			showSelectDialog(2, "请选择下车区域");
			currentPage = PAGE_PICK_TO;
		}
	}

	/**
	 * Needs the destination area and start area, because initToPlaceListAdapter filters on both.
	 */
	public void on_pick_end_address(View v) {
		if (currentToArea == null) {
			msg("请先选择到达区域！");
		} else if (currentFromArea == null) {
			msg("请先选择上车区域！");
		} else {
			showSelectDialog(3, "请选择下车地点");
			currentPage = PAGE_PICK_TO;
		}

	}

	/**
	 * type 1 comes from the full-screen destination-city list, type 2 from the area popup and type
	 * 3 from the place popup.
	 */
	private void selectToAddress(int type, int pos, View v) {
		if (type == 1) {
			currentPage = PAGE_PICK_TO;
			setContentView(R.layout.search_ticket);
			super.init();
			setTitle("车票预定");
			currentToCity = (Area) fromCityListAdapter.getItem(pos);
			v(R.id.text_to_city, currentToCity.getCityName());
			if (currentFromCity != null) {
				v(R.id.text_from_city, currentFromCity.getCityName());
			}
			// Area and place belonged to the previous city, so both are cleared.
			currentToArea = null;
			currentToPlace = null;

		} else if (type == 2) {
			// Rebuilt from the unchanged selections before getItem, so pos indexes the same list
			// the popup showed.
			initToAreaListAdapter();
			currentToArea = (Area) toAreaListAdapter.getItem(pos);
			v(R.id.btn_pick_end_area, "目的地:" + currentToArea.getAreaName());
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// A new area invalidates the old place, and on_pick_end_address opens the place popup
			// at once.
			currentToPlace = null;
			on_pick_end_address(null);
		} else if (type == 3) {
			currentToPlace = (Area) toPlaceListAdapter.getItem(pos);
			v(R.id.btn_pick_end_area,
					"目的地:" + currentToArea.getAreaName() + "•" + currentToPlace.getPlaceName());
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Lists distinct start cities and marks the first selected both on its Area and through the
	 * adapter. currentPage is not set here; on_pick_from_address sets PAGE_PICK_FROM before
	 * calling.
	 */
	public void on_pick_start_city(View v) {

		setContentView(R.layout.select_list);
		super.initSearchBar();
		super.init();
		setTitle("选择出发城市");
		ListView listView = (ListView) id(R.id.select_items_list_view);
		LinkedList<Area> cityList = new LinkedList<Area>();
		int index = 0;
		for (TiketMap map : ticketMaps) {
			Area area = new Area();
			area.setCityCode(map.getStartCityCode());
			area.setCityName(map.getStartCityName());
			area.setAreaCode(map.getStartAreaCode());
			area.setAreaName(map.getStartAreaName());
			area.setDisplayType(1);
			if (!hasArea(cityList, area, 1)) {
				if (index == 0) {
					area.setSelected(true);
				} else {
					area.setSelected(false);
				}
				index++;
				cityList.add(area);
			}
		}
		if (fromCityListAdapter == null) {
			fromCityListAdapter = new SelectAdapter(cityList, this, true);
		} else {
			fromCityListAdapter.setList(cityList);
		}
		listView.setAdapter(fromCityListAdapter);
		fromCityListAdapter.setSelected(0, true);
		fromCityListAdapter.notifyDataSetChanged();
	}

	public void on_pick_start_area(View v) {
		if (currentFromCity == null) {
			msg("请先选择出发城市！");
			return;
		} else {
			showSelectDialog(1, "请选择上车区域");
			// Set after the popup opens; taps arrive later and route to selectFromAddress.
			currentPage = PAGE_PICK_FROM;
		}

	}

	private boolean hasArea(List<Area> areas, Area area) {
		for (Area item : areas) {
			if (item.getAreaCode().equals(area.getAreaCode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The popup is built once and reused, and later calls only change its title and list. Each
	 * call rebuilds the adapter for its type from the current selections and shows the popup
	 * centred over R.id.scrollView, which the current layout must contain.
	 */
	private void showSelectDialog(int type, String title) {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popupView = null;

		if (popupWindow == null) {

			popupView = layoutInflater.inflate(R.layout.select_dialog_list, null);

			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

			popupWindow.setFocusable(true);
			// A background drawable lets a PopupWindow close on outside touches and back on older
			// platform versions; transparent keeps the look of the layout.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			popupWindow.setBackgroundDrawable(dw);

			popupView.setFocusable(true);
			popupView.setFocusableInTouchMode(true);
			popupWindow.setFocusable(true);
			popupView.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
								// Returns false even after dismissing, so the key event is not
								// marked consumed.
								return false;
							}
						}
					}
					return false;
				}
			});
		} else {
			popupView = popupWindow.getContentView();

		}

		TextView titleView = (TextView) popupView.findViewById(R.id.select_dialog_title);
		titleView.setText(title);
		View parentView = id(R.id.scrollView);
		popupWindow.update();
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		ListView listView = (ListView) popupView.findViewById(R.id.select_items_list_view);

		if (type == 1) {
			initFromAreaListAdapter();
			listView.setAdapter(fromAreaListAdapter);
			fromAreaListAdapter.notifyDataSetChanged();
		} else if (type == 2) {
			initToAreaListAdapter();
			listView.setAdapter(toAreaListAdapter);
			toAreaListAdapter.notifyDataSetChanged();
		} else if (type == 3) {
			initToPlaceListAdapter();
			listView.setAdapter(toPlaceListAdapter);
			toPlaceListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Requires the destination city, area and place; closes the popup if it is open and rebuilds
	 * the query page.
	 */
	public void on_confirm_end_city(View v) {
		if (currentToArea != null && currentToCity != null && currentToPlace != null) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			changeToQueryPage();
		} else {
			msg("请选择目的地");
		}
	}

	/**
	 * Requires the start city and area; closes the popup if it is open and rebuilds the query
	 * page.
	 */
	public void on_confirm_start_city(View v) {
		if (currentFromArea != null && currentFromCity != null) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			changeToQueryPage();
		} else {
			msg("请选择出发地");
		}
	}

	public void on_item_select(View v) {
		// Selection type and row position are read from the tapped view's tags; pages not listed
		// ignore taps.
		int type = (Integer) v.getTag(R.string.type);
		int pos = (Integer) v.getTag(R.string.index);
		switch (currentPage) {
		case PAGE_PICK_FROM:
			selectFromAddress(type, pos, v);
			break;
		case PAGE_PICK_TO:
			selectToAddress(type, pos, v);
			break;
		case PAGE_START_AREA_FILTER:
			onFilterStartArea(type, pos, v);
			break;
		case PAGE_END_AREA_FILTER:
			onFilterEndArea(type, pos, v);
			break;
		case PAGE_END_PLACE_FILTER:
			onFilterEndPlace(type, pos, v);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the place, highlights the tapped row through the TextView held in its untyped tag, and
	 * searches again, which switches back to the grouped list.
	 */
	private void onFilterEndPlace(int type, int pos, View v) {
		currentToPlace = (Area) toPlaceListAdapter.getItem(pos);
		v.setBackgroundResource(R.drawable.city_selected);
		TextView textView = (TextView) v.getTag();
		textView.setTextColor(Color.WHITE);
		on_search_tikets(v);
	}

	/**
	 * A new destination area takes the first place of that area, so the repeated search has a
	 * matching place; the area needs at least one place among the routes.
	 */
	private void onFilterEndArea(int type, int pos, View v) {
		currentToArea = (Area) toAreaListAdapter.getItem(pos);
		initToPlaceListAdapter();
		currentToPlace = (Area) toPlaceListAdapter.getItem(0);
		v(R.id.filter_to_place, currentToPlace.getPlaceName());
		v.setBackgroundResource(R.drawable.city_selected);
		TextView textView = (TextView) v.getTag();
		textView.setTextColor(Color.WHITE);
		on_search_tikets(v);
	}

	/**
	 * Only the start area changes; destination area and place are kept for the repeated search.
	 */
	private void onFilterStartArea(int type, int pos, View v) {
		currentFromArea = (Area) fromAreaListAdapter.getItem(pos);
		v.setBackgroundResource(R.drawable.city_selected);
		TextView textView = (TextView) v.getTag();
		textView.setTextColor(Color.WHITE);
		on_search_tikets(v);
	}

	/**
	 * Requires loaded routes; currentPage is set before the city list is shown so taps reach
	 * selectFromAddress.
	 */
	public void on_pick_from_address(View v) {
		if (ticketMaps == null || ticketMaps.size() == 0) {
			msg("没有路线数据！");
		} else {
			trancateFromCity();
			currentPage = PAGE_PICK_FROM;
			on_pick_start_city(null);
		}

	}

	/**
	 * Returns to the query page only when the destination city, area and place are all chosen.
	 */
	public void on_selected_to_place(View v) {
		if (currentToArea == null || currentToCity == null || currentToPlace == null) {
			msg("选择出发城市，下车区域，下车地点");
		} else {
			changeToQueryPage();
		}

	}

	/**
	 * Returns to the query page only when both start city and area are chosen.
	 */
	public void on_selected_from_area(View v) {
		if (currentFromArea == null || currentFromCity == null) {
			msg("请选择上车区域！");
		} else {
			changeToQueryPage();
		}

	}

	/**
	 * Destination cities are limited to routes leaving currentFromCity, or taken from all routes
	 * when it is null. The first distinct city is marked selected, and each entry keeps the end
	 * area and place of its first route.
	 */
	public void on_pick_to_address(View v) {
		if (ticketMaps == null || ticketMaps.size() == 0) {
			msg("没有路线数据，请检查你的网络连接！");
		} else {
			setContentView(R.layout.select_list);
			super.initSearchBar();
			super.init();
			setTitle("选择目的城市");
			LinkedList<Area> cityList = new LinkedList<Area>();
			int index = 0;
			for (TiketMap map : ticketMaps) {
				Area area = new Area();
				if (currentFromCity != null) {
					if (!map.getStartCityCode().equals(currentFromCity.getCityCode())) {
						continue;
					}
				}
				area.setCityCode(map.getEndCityCode());
				area.setCityName(map.getEndCityName());
				area.setAreaCode(map.getEndAreaCode());
				area.setAreaName(map.getEndAreaName());
				area.setPlaceCode(map.getEndPlaceCode());
				area.setPlaceName(map.getEndPlaceName());
				area.setDisplayType(1);
				if (!hasArea(cityList, area, 1)) {
					if (index == 0) {
						area.setSelected(true);
					}
					index++;
					cityList.add(area);
				}
			}
			currentPage = PAGE_PICK_TO;
			ListView listView = (ListView) id(R.id.select_items_list_view);
			if (fromCityListAdapter == null) {
				fromCityListAdapter = new SelectAdapter(cityList, this, true);
			} else {
				fromCityListAdapter.setList(cityList);
			}
			listView.setAdapter(fromCityListAdapter);
			fromCityListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs routes and both cities, then shows the area-picking layout and opens the start-area
	 * popup.
	 */
	public void on_select_area(View v) {
		if (ticketMaps == null || ticketMaps.size() == 0) {
			msg("没有路线数据，请检查你的网络连接！");
		} else {
			if (currentFromCity == null) {
				msg("请选择出发城市");
			} else if (currentToCity == null) {
				msg("请选择目前的城市");
			} else {
				setContentView(R.layout.pick_area);
				super.init();
				setTitle(currentFromCity.getCityName() + "-" + currentToCity.getCityName());
				on_pick_start_area(v);
			}

		}
	}

	/**
	 * Checks every selection, moves the chosen trip to the front of the history, saves it for the
	 * current mode, switches to the grouped list and requests tickets for the start area, end area
	 * and place codes.
	 */
	public void on_search_tikets(View v) {
		if (currentFromArea == null || currentFromCity == null) {
			msg("请选择出发地");
		} else if (currentToArea == null || currentToCity == null || currentToPlace == null) {
			msg("请选择目的地");
		} else {
			if (historyFromArea == null) {
				historyFromArea = new LinkedList<Area>();
			}
			if (historyToArea == null) {
				historyToArea = new LinkedList<Area>();
			}
			if (historyToPlace == null) {
				historyToPlace = new LinkedList<Area>();
			}
			int size = historyFromArea.size();
			// Walks backwards so removing an entry does not shift entries not yet checked. A past
			// entry matching on all three Area.equals checks is dropped, e.g. history [A, B, C]
			// searched again as B becomes [B, A, C].
			for (int pos = size - 1; pos >= 0; pos--) {
				Area fromArea = historyFromArea.get(pos);
				boolean fromAreaEquals = fromArea.equals(currentFromArea, 2);
				Area toArea = historyToArea.get(pos);
				fromAreaEquals = fromAreaEquals && toArea.equals(currentToArea, 2);
				Area toPlace = historyToPlace.get(pos);
				fromAreaEquals = fromAreaEquals && toPlace.equals(currentToPlace, 3);
				if (fromAreaEquals) {
					historyFromArea.remove(pos);
					historyToArea.remove(pos);
					historyToPlace.remove(pos);
				}
			}

			historyFromArea.add(0, currentFromArea);
			historyToArea.add(0, currentToArea);
			historyToPlace.add(0, currentToPlace);
			// The cap of ten matches the ten history views.
			while (historyFromArea.size() > 10) {
				historyFromArea.remove(10);
			}
			while (historyToArea.size() > 10) {
				historyToArea.remove(10);
			}
			while (historyToPlace.size() > 10) {
				historyToPlace.remove(10);
			}
			SQLHelper db = new SQLHelper(this);
			db.saveSearchHistory(historyFromArea, isMacho, 1);
			db.saveSearchHistory(historyToArea, isMacho, 2);
			db.saveSearchHistory(historyToPlace, isMacho, 3);
			String startAreaCode = currentFromArea.getAreaCode();
			String endAreaCode = currentToArea.getAreaCode();
			String endPlaceCode = currentToPlace.getPlaceCode();
			// The grouped layout and adapter must exist before the request, because the ticket
			// response appends to groupTicketAdapter.
			changeToTicketList();
			AbstractApi.GsonRequest req = Api.getTiketsList(startAreaCode, endAreaCode, endPlaceCode);
			post(req, true);
		}
	}

	/**
	 * Every filter header returns to a down arrow and hides its cursor.
	 */
	private void resetFilterIndicator() {
		image(R.id.start_erea_indicator, R.drawable.down);
		visibility(R.id.start_erea_indicator, View.VISIBLE);
		visibility(R.id.start_erea_cursor, View.INVISIBLE);

		image(R.id.end_area_indicator, R.drawable.down);
		visibility(R.id.end_area_cursor, View.INVISIBLE);
		visibility(R.id.end_area_indicator, View.VISIBLE);

		visibility(R.id.end_place_indicator, View.VISIBLE);
		image(R.id.end_place_indicator, R.drawable.down);
		visibility(R.id.end_place_cursor, View.INVISIBLE);

	}

	/**
	 * Hides all filter arrows and cursors while an expanded group is shown; the filter toggles
	 * also ignore taps on that page.
	 */
	private void hiddenFilterIndicator() {
		visibility(R.id.start_erea_indicator, View.INVISIBLE);
		visibility(R.id.end_area_indicator, View.INVISIBLE);
		visibility(R.id.end_place_indicator, View.INVISIBLE);
		visibility(R.id.end_place_cursor, View.INVISIBLE);
		visibility(R.id.end_area_cursor, View.INVISIBLE);
		visibility(R.id.start_erea_cursor, View.INVISIBLE);
	}

	/**
	 * currentPage must already name a filter page; that header gets an up arrow and cursor, the
	 * ticket list is hidden with its adapter removed, and the filter list shows the matching
	 * adapter.
	 */
	private void updateIndicatorView(View v) {
		resetFilterIndicator();
		if (currentPage == PAGE_START_AREA_FILTER) {
			image(R.id.start_erea_indicator, R.drawable.up);
			visibility(R.id.start_erea_cursor, View.VISIBLE);
		} else if (currentPage == PAGE_END_AREA_FILTER) {
			image(R.id.end_area_indicator, R.drawable.up);
			visibility(R.id.end_area_cursor, View.VISIBLE);
		} else if (currentPage == PAGE_END_PLACE_FILTER) {
			image(R.id.end_place_indicator, R.drawable.up);
			visibility(R.id.end_place_cursor, View.VISIBLE);
		}
		this.visibility(R.id.ticket_list, View.GONE);
		this.visibility(R.id.filter_list, View.VISIBLE);
		ListView filterListView = (ListView) id(R.id.filter_list);
		ListView ticktListView = (ListView) id(R.id.ticket_list);
		ticktListView.setAdapter(null);
		if (currentPage == PAGE_START_AREA_FILTER) {
			filterListView.setAdapter(fromAreaListAdapter);
		} else if (currentPage == PAGE_END_AREA_FILTER) {
			filterListView.setAdapter(toAreaListAdapter);
		} else if (currentPage == PAGE_END_PLACE_FILTER) {
			filterListView.setAdapter(toPlaceListAdapter);
		}
		fromAreaListAdapter.notifyDataSetChanged();
	}

	/**
	 * A second tap on the open filter closes it by rebuilding the grouped list from ticketList
	 * without a new request.
	 */
	public void on_show_start_erea_filter(View v) {
		if (currentPage != PAGE_EXPANSION_TICKET_LIST) {
			if (currentPage == PAGE_START_AREA_FILTER) {
				resetFilterIndicator();
				changeToTicketList();
				updateTicketList();
			} else {
				currentPage = PAGE_START_AREA_FILTER;
				initFromAreaListAdapter();
				updateIndicatorView(v);
			}
		}
	}

	/**
	 * Like the start-area filter, but for the destination area; the adapter is rebuilt before the
	 * page changes.
	 */
	public void on_show_end_erea_filter(View v) {
		if (currentPage != PAGE_EXPANSION_TICKET_LIST) {
			if (currentPage == PAGE_END_AREA_FILTER) {
				resetFilterIndicator();
				changeToTicketList();
				updateTicketList();
			} else {
				initToAreaListAdapter();
				currentPage = PAGE_END_AREA_FILTER;
				updateIndicatorView(v);
			}
		}
	}

	/**
	 * toPlaceListAdapter must already exist, since it is used before initToPlaceListAdapter runs
	 * below.
	 */
	public void on_show_end_place_picker(View v) {
		if (currentPage != PAGE_EXPANSION_TICKET_LIST) {
			toPlaceListAdapter.setSelected(0, true);
			if (currentPage == PAGE_END_PLACE_FILTER) {
				resetFilterIndicator();
				changeToTicketList();
				updateTicketList();
			} else {
				initToPlaceListAdapter();
				currentPage = PAGE_END_PLACE_FILTER;
				updateIndicatorView(v);
			}
		}
	}

	/**
	 * currentPage is set first so back returns to the grouped list. The flat list keeps the
	 * tickets whose start date, end place name and start place name equal the tapped group's.
	 */
	public void on_expansion_tickets(View v) {
		currentPage = PAGE_EXPANSION_TICKET_LIST;
		if (ticketListAdapter == null) {
			ticketListAdapter = new TicketListAdapter(this);
		} else {
			ticketListAdapter.clear();
		}
		visibility(R.id.buy_tiket_notice, View.VISIBLE);
		int pos = (Integer) v.getTag(R.string.index);
		GroupTicketListAdapter.GroupTicket gt = (GroupTicketListAdapter.GroupTicket) groupTicketAdapter.getItem(pos);
		int size = ticketList.size();
		for (int index = 0; index < size; index++) {
			Ticket ticket = ticketList.get(index);
			if (ticket.getStartDate().equals(gt.date)) {
				if (ticket.getEndPlaceName().equals(gt.toPlaceName)) {
					if (ticket.getStartPlaceName().equals(gt.startPlaceName)) {
						ticketListAdapter.add(ticket);
					}
				}
			}
		}

		// A new header is inflated for each expansion, and changeToTicketList later removes it.
		expansionTicketHeader = View.inflate(this, R.layout.ticket_item_group_title, null);
		TextView dateText = (TextView) expansionTicketHeader.findViewById(R.id.title_date);
		dateText.setText("出发日期:" + gt.date);
		// The header is added while no adapter is set, because on older platform versions
		// addHeaderView must come before setAdapter.
		ticketListView.setAdapter(null);
		ticketListView.addHeaderView(expansionTicketHeader);
		ticketListView.setAdapter(ticketListAdapter);
		ticketListAdapter.notifyDataSetChanged();
		hiddenFilterIndicator();
	}

	/**
	 * Passes the ticket id, start date and the city names of the chosen start and destination
	 * areas to the detail screen.
	 */
	public void on_ticket_details(View v) {
		Intent i = new Intent(this, TicketDetailActivity.class);
		int index = (Integer) v.getTag(R.string.index);
		Ticket ticket = (Ticket) ticketListAdapter.getItem(index);
		i.putExtra("data", ticket.getTicketId());
		i.putExtra("date", ticket.getStartDate());
		i.putExtra("from_city", currentFromArea.getCityName());
		i.putExtra("to_city", currentToArea.getCityName());
		next(i);
	}
}
