/*
 * Gson-filled holder for one advert's title, creation time and content, the payload of request 36.
 */
package com.torneza.wuyitong.model;

public class AdverDetails {
	private String title;
	private String created;
	private String content;

	public String getTitle() {
		return title;
	}
	public String getCreated() {
		return created;
	}
	public String getContent() {
		return content;
	}
}
