/*
 * Weather data parsed by Gson: date, temp and win at the top level, plus a nested weatherinfo with
 * three numbered sets each of temp, tempF, weather and wind strings. Field names must match the
 * JSON keys exactly, as Gson maps by field name and no annotations rename them here. Top-level
 * fields have setters; weatherinfo only comes from parsing.
 */
package com.torneza.wuyitong.model;

import com.google.gson.Gson;

public class Weather {
	private String date;
	private String temp;
	private String win;
	/**
	 * Null when the JSON has no weatherinfo key.
	 */
	private WeatherInfo weatherinfo;

	/**
	 * weather.com.cn 返回的 weatherinfo
	 */
	public static class WeatherInfo {
		/**
		 * Kept as strings, so values stay exactly as the service sent them.
		 */
		private String temp1;
		private String temp2;
		private String temp3;
		private String tempF1;
		private String tempF2;
		private String tempF3;
		private String weather1;
		private String weather2;
		private String weather3;
		private String wind1;
		private String wind2;
		private String wind3;

		public String getTemp1() {
			return temp1;
		}
		public String getTemp2() {
			return temp2;
		}
		public String getTemp3() {
			return temp3;
		}
		public String getTempF1() {
			return tempF1;
		}
		public String getTempF2() {
			return tempF2;
		}
		public String getTempF3() {
			return tempF3;
		}
		public String getWeather1() {
			return weather1;
		}
		public String getWeather2() {
			return weather2;
		}
		public String getWeather3() {
			return weather3;
		}
		public String getWind1() {
			return wind1;
		}
		public String getWind2() {
			return wind2;
		}
		public String getWind3() {
			return wind3;
		}
	}

	public static Weather parse(String json) {
		Gson g = new Gson();
		return g.fromJson(json, Weather.class);
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getWin() {
		return win;
	}
	public void setWin(String win) {
		this.win = win;
	}
	public WeatherInfo getWeatherinfo() {
		return weatherinfo;
	}
}
