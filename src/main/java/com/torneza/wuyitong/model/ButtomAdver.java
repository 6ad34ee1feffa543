package com.torneza.wuyitong.model;

import com.google.gson.Gson;

public class ButtomAdver {
	private int id;

	public static ButtomAdver parse(String json) {
		Gson g = new Gson();
		return g.fromJson(json, ButtomAdver.class);
	}

	public int getId() {
		return id;
	}
}
