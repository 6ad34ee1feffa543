/*
 * Holds the text of request 27's hotline reply, filled by Gson.
 */
package com.torneza.wuyitong.model;

public class Contract {
	private String content;

	public String getContent() {
		return content;
	}
}
