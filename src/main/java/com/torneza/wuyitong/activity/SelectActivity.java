/*
 * Shows one list to pick from, whose contents and title come from the "type" extra: schools,
 * hometowns, a range of join years, weather cities or a ticket count. The typed search text
 * filters the adapter, and tapping an item hands the item's tag back to the caller as the "data"
 * extra with RESULT_OK before closing. RegisterActivity uses types 1 to 3 with matching request
 * codes.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.adapter.SelectAdapter;
import com.torneza.wuyitong.model.Selector;
import com.torneza.wuyitong.util.WeatherCityMap;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * 选择页面
 * 包含选择学校、选择籍贯、选择入学年份
 */
public class SelectActivity extends SearchBarActivity {

	// 选择项类型
	public static final int SELECT_TYPE_SCHOOL = 1;
	/**
	 * These values are passed in the "type" extra by callers and picked in onCreate.
	 */
	public static final int SELECT_TYPE_HOME_TOWN = 2;
	public static final int SELECT_TYPE_YEAR = 3;
	public static final int SELECT_TYPE_WEATHER_CITY = 4;
	public static final int SELECT_ORDER_COUNTS = 5;

	private ListView listView;    		  // 选择条目列表
	private SelectAdapter listViewAdapter;    // 选择条目列表适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);
		super.init();
		int type = getIntent().getIntExtra("type", -1);
		if (type == SELECT_TYPE_SCHOOL) { // 学校选择窗口
			setTitle("选择学校");
			listViewAdapter = new SelectAdapter(R.array.schools, this, true);
		} else if (type == SELECT_TYPE_HOME_TOWN) { // 籍贯选择窗口
			setTitle("选择籍贯");
			listViewAdapter = new SelectAdapter(R.array.home_town, this, true);
		} else if (type == SELECT_TYPE_YEAR) { // 年份选择窗口
			setTitle("选择入学年份");
			// Years run from eight before to two after the current year, because maxYear is
			// exclusive: a current year Y gives Y-8 through Y+2, eleven entries.
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int minYear = currentYear - 8;
			int maxYear = currentYear + 3;
			Selector[] values = new Selector[maxYear - minYear];

			int start = 0;
			for (int i = minYear; i < maxYear; i++) {
				values[start] = new Selector();
				values[start].setName(String.valueOf(i));
				start++;
			}
			listViewAdapter = new SelectAdapter(values, this, true);
		} else if( type == SELECT_TYPE_WEATHER_CITY ) { // 选择天气城市
			setTitle("选择城市");
			LinkedList<Selector> list = new LinkedList<Selector>();
			// The shown names are the values of WeatherCityMap.city, not its keys.
			for(String v : WeatherCityMap.city.values()) {
				Selector s = new Selector();
				s.setName(v);
				list.add(s);
			}
			listViewAdapter = new SelectAdapter(list, this, true);
			list.clear();
		} else if( type == SELECT_ORDER_COUNTS ) {
			setTitle("选择订票数量");
			LinkedList<Selector> list = new LinkedList<Selector>();
			// Only counts 1 to 3 are offered, and the search bar is hidden since a three-item list
			// needs no filter.
			for(int i = 1;i<4;i++){ //限制订票数量
				Selector s = new Selector();
				s.setName(String.valueOf(i));
				list.add(s);
			}
			listViewAdapter = new SelectAdapter(list, this, true);
			list.clear();
			id(R.id.search_bar).setVisibility(View.GONE);
		}
		super.initSearchBar();
		listView = (ListView) id(R.id.select_items_list_view);
		// The first item starts out marked as selected.
		listViewAdapter.setSelected(0, true);
		listView.setAdapter(listViewAdapter);
	}

	/**
	 * 条目选择
	 */
	public void on_item_select(View v) {
		Intent t = new Intent();
		// The value returned is the tag stored on the tapped view under R.string.value.
		t.putExtra("data", (String) v.getTag(R.string.value));
		setResult(RESULT_OK, t);
		back();
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		super.onTextChanged(charSequence, start, before, count);
		// Non-blank text filters by its trimmed form; empty or blank text passes null to the
		// adapter's filter.
		if ( charSequence != null && charSequence.toString().trim().length() > 0 ) {
			listViewAdapter.filter(charSequence.toString().trim());
		} else {
			listViewAdapter.filter(null);
		}
	}
}
