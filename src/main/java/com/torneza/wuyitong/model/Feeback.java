/*
 * One user message with its first reply and up to three further content and reply pairs in
 * numbered fields, all filled by Gson from request 30. The nested Reply is the shape request 31
 * returns for an added message; it has no accessors. Pairs missing from the reply stay null.
 */
package com.torneza.wuyitong.model;

public class Feeback {
	private int id;
	private String title;
	private String content;
	private String created;
	private String updated;
	private String reply;
	private String content2;
	private String reply2;
	private String content3;
	private String reply3;
	private String content4;
	private String reply4;

	/**
	 * 留言的追加回复
	 */
	public static class Reply {
		private int id;
		private String content;
		private String created;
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
	public String getUpdated() {
		return updated;
	}
	public String getReply() {
		return reply;
	}
	public String getContent2() {
		return content2;
	}
	public String getReply2() {
		return reply2;
	}
	public String getContent3() {
		return content3;
	}
	public String getReply3() {
		return reply3;
	}
	public String getContent4() {
		return content4;
	}
	public String getReply4() {
		return reply4;
	}
}
