/*
 * Holds the single content string that requests 2, 4, 5, 11, 25 and 26 return.
 */
package com.torneza.wuyitong.model;

public class Message {
	private String content;

	public String getContent() {
		return content;
	}
}
