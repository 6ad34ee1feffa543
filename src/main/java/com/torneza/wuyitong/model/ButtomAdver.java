/*
 * One home-screen advert as Gson reads it: the id MainActivity passes to the details page and the
 * image address it loads into a pager page.
 */
package com.torneza.wuyitong.model;

import com.google.gson.Gson;

public class ButtomAdver {
	private int id;
	private String image;

	public static ButtomAdver parse(String json) {
		Gson g = new Gson();
		return g.fromJson(json, ButtomAdver.class);
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}
