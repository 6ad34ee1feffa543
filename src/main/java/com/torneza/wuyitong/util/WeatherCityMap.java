/*
 * Static table from weather city code to city name, filled once when the class loads.
 */
package com.torneza.wuyitong.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * weather.com.cn 城市代码 → 城市名称（广东各市和澳门）
 */
public class WeatherCityMap {

	/**
	 * Public and mutable, so entries added elsewhere apply for the whole process; LinkedHashMap
	 * keeps the order below for anything iterating it, starting with 广州.
	 */
	public static Map<String, String> city = new LinkedHashMap<String, String>();

	static {
		city.put("101280101", "广州");
		city.put("101281101", "江门");
		city.put("101280601", "深圳");
		city.put("101280701", "珠海");
		city.put("101280800", "佛山");
		city.put("101281701", "中山");
		city.put("101281601", "东莞");
		city.put("101280301", "惠州");
		city.put("101280901", "肇庆");
		city.put("101280201", "韶关");
		city.put("101280401", "梅州");
		city.put("101280501", "汕头");
		city.put("101281001", "湛江");
		city.put("101281201", "河源");
		city.put("101281301", "清远");
		city.put("101281401", "云浮");
		city.put("101281501", "潮州");
		city.put("101281801", "阳江");
		city.put("101281901", "揭阳");
		city.put("101282001", "茂名");
		city.put("101282101", "汕尾");
		city.put("101330101", "澳门");
	}
}
