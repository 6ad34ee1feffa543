package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** each row's temperature and weather */
	private String rows() {
		ListView list = (ListView) host.view("weather_list");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.weather_temp)).getText()).append(" / ");
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.weather_fan)).getText()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void guangzhouThenAPickedCity() {
		host.launch();
		host.tap("start");
		host.tap("btn_goto_weather");
		assertEquals("广州地区天气预报", ((TextView) host.view("weather_title")).getText().toString());
		assertEquals("气温 26℃~19℃(78.8℉~66.2℉) / 多云  微风\n"
				+ "气温 24℃~18℃(75.2℉~64.4℉) / 阵雨  东北风3-4级\n"
				+ "气温 27℃~19℃(80.6℉~66.2℉) / 晴  微风\n", rows());
		host.tap("btn_select_city");
		host.type("edit_search", "jiangmen");
		host.item("select_items_list_view", 0);
		assertEquals("江门地区天气预报", ((TextView) host.view("weather_title")).getText().toString());
		assertEquals("气温 27℃~19℃(80.6℉~66.2℉) / 晴  微风\n"
				+ "气温 26℃~19℃(78.8℉~66.2℉) / 多云  微风\n"
				+ "气温 24℃~18℃(75.2℉~64.4℉) / 阵雨  南风3-4级\n", rows());
	}
}
