/*
 * Shows a three-day weather forecast for one city, fetched as a page named by the city's code and
 * parsed into list rows. On create, the device's known location strings are matched against the
 * city-name map to choose a default city, with a fixed code used for Guangzhou when nothing
 * matches. The network reply arrives in afterPost, which hands a parsed Weather to
 * translateWeather to fill the adapter. Picking another city goes through SelectActivity and back
 * into onActivityResult, which looks up the code by name, clears the list and fetches again.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.adapter.WeatherListAdapter;
import com.torneza.wuyitong.model.Weather;
import com.torneza.wuyitong.util.Settings;
import com.torneza.wuyitong.util.WeatherCityMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 天气预报
 */
public class WeatherActivity extends NavigationBarActivity {
	private WeatherListAdapter adapter;
	private ListView listView;
	private String currentCity = null;
	private String currentCityKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_list);
		super.init();
		setTitle("天气预报");
		listView = (ListView) id(R.id.weather_list);
		adapter = new WeatherListAdapter(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// 取得当前地域作为默认城市的天气预报
		getCurrentLocation();
		// Both fields are set together by getCurrentLocation, so both being non-null means a map
		// entry matched.
		if (this.currentCity != null && this.currentCityKey != null) {
			v(R.id.weather_title, this.currentCity + "地区天气预报");
			get(weatherBase() + this.currentCityKey + ".html", 1);
		} else {
			v(R.id.weather_title, "广州地区天气预报");
			get(weatherBase() + "101280101.html", 1);
		}
		// The loading indicator stays on until afterPost turns it off, whatever the outcome.
		setLoading(true);
	}

	/**
	 * 获取当前的所在地
	 */
	private void getCurrentLocation() {
		// Resetting first means a run with no matches leaves both null, which sends onCreate to
		// the Guangzhou default.
		this.currentCity = null;
		this.currentCityKey = null;
		List<String> locations = app.getLocations();
		int size = locations.size();
		// 筛选出最匹配的地域名称
		LinkedList<CurrentLocation> matches = new LinkedList<CurrentLocation>();

		for (int i = 0; i < size; i++) {
			String location = locations.get(i);

			// Every city name is tested against every location string, so one string can add
			// several matches, each with the position where that name starts.
			for (String key : WeatherCityMap.city.keySet()) {
				String city = WeatherCityMap.city.get(key);

				int index = location.indexOf(city);
				if (index >= 0) {
					CurrentLocation cl = new CurrentLocation();
					cl.setCity(city);
					cl.setCode(key);
					cl.setIndex(index);
					matches.add(cl);
				}
			}
		}
		if (matches.size() > 0) {
			Collections.sort(matches, new Comparator<CurrentLocation>() {
				@Override
				public int compare(CurrentLocation lhs, CurrentLocation rhs) {
					// Sorts by descending position, so the name found furthest into a string wins;
					// for example, names found at positions 0 and 3 yield the one at 3. Ties keep
					// their insertion order because the sort is stable.
					return rhs.getIndex() - lhs.getIndex();
				}
			});
			CurrentLocation cl = matches.get(0);
			this.currentCity = cl.getCity();
			this.currentCityKey = cl.getCode();
			matches.clear();
		}
	}

	@Override
	protected void afterPost(String request, int requestCode) {
		setLoading(false);
		// A null reply, a null parse result and a parse exception all end in the same failure
		// message.
		if (request != null) {
			try {
				Weather w = Weather.parse(request);
				if (w == null) {
					msg("提示", "获取天气信息失败！");
				} else {
					translateWeather(w);
				}

			} catch (Exception e) {
				msg("提示", "获取天气信息失败！");
			}
		} else {
			msg("提示", "获取天气信息失败！");
		}
	}

	private void translateWeather(Weather w) {
		Weather.WeatherInfo info = w.getWeatherinfo();
		if (info != null) {
			// Dates come from the device clock, not from the reply: today, then one day added for
			// each following row.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 E");
			Weather w1 = new Weather();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			w1.setDate(dateFormat.format(cal.getTime()));
			w1.setTemp("气温 " + info.getTemp1() + "(" + info.getTempF1() + ")");
			w1.setWin(info.getWeather1() + "  " + info.getWind1());
			// Rows are appended, not replaced; onActivityResult clears the adapter before a new
			// city is requested.
			adapter.add(w1);

			Weather w2 = new Weather();
			cal.add(Calendar.DATE, 1);
			w2.setDate(dateFormat.format(cal.getTime()));
			w2.setTemp("气温 " + info.getTemp2() + "(" + info.getTempF2() + ")");
			w2.setWin(info.getWeather2() + "  " + info.getWind2());
			adapter.add(w2);

			Weather w3 = new Weather();
			cal.add(Calendar.DATE, 1);
			w3.setDate(dateFormat.format(cal.getTime()));
			w3.setTemp("气温 " + info.getTemp3() + "(" + info.getTempF3() + ")");
			w3.setWin(info.getWeather3() + "  " + info.getWind3());
			adapter.add(w3);

			adapter.notifyDataSetChanged();
		} else {
			msg("提示", "获取天气信息失败！");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any successful result is read as a chosen city name in
		// the "data" extra.
		if(resultCode == RESULT_OK){
			String city = data.getStringExtra("data");
			String key = null;
			// Reverse lookup by linear scan: the first key whose city name equals the chosen name
			// gives the code.
			for(String k : WeatherCityMap.city.keySet()){
				String value = WeatherCityMap.city.get(k);
				if(city.equals(value)){
					key = k;
					break;
				}
			}
			if(key != null){
				get(weatherBase() + key + ".html", 1);
				adapter.clean();
				v(R.id.weather_title, city + "地区天气预报");
				setLoading(true);
			}else{
				msg("提示", "找不到对应的城市天气预报！");
			}
		}
	}

	/**
	 * A stored "weather_base" setting overrides the built-in default; callers append the city code
	 * and ".html".
	 */
	private String weatherBase() {
		return new Settings(this).getString("weather_base", "http://m.weather.com.cn/data/");
	}

	public void on_select_city(View view) {
		Intent intent = new Intent(this, SelectActivity.class);
		intent.putExtra("type", SelectActivity.SELECT_TYPE_WEATHER_CITY);
		// Request code 1 brings the chosen city back through onActivityResult.
		next(intent, 1);
	}

	/**
	 * 内部类
	 */
	public static class CurrentLocation {
		/**
		 * One match from getCurrentLocation: the city name, its map key as code, and where the
		 * name starts in the location string.
		 */
		private String city;
		private String code;
		private int index = 0;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}
}
