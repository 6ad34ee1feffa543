/*
 * A notice as Gson reads it for the notice list and details (requests 8 and 9) and for help texts
 * (request 10), turned to and from JSON by toString and parse. readed is the only field with a
 * setter, a read flag that callers change.
 */
package com.torneza.wuyitong.model;

import com.google.gson.Gson;

public class Notice {
	private int id;
	private String title;
	private String content;
	private String created;
	private boolean readed;

	public static Notice parse(String json) {
		Gson g = new Gson();
		return g.fromJson(json, Notice.class);
	}

	public String toString() {
		Gson g = new Gson();
		return g.toJson(this);
	}

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getCreated() {
		return created;
	}
	public boolean isReaded() {
		return readed;
	}
	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
