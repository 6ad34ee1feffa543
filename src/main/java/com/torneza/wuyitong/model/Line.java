/*
 * Holds one route record (id, code, name, summary) and converts it to and from JSON with Gson,
 * which maps JSON keys to these exact field names.
 */
package com.torneza.wuyitong.model;

import com.google.gson.Gson;

public class Line {
	private int routId;
	private String routCode;
	private String routName;
	private String summary;
	
	/**
	 * A new Gson is built on each call; keys absent from the JSON leave routId at 0 and the
	 * strings null.
	 */
	public static Line parse(String json){
		Gson g=new Gson();	
		return g.fromJson(json,Line.class);
	}
	
	public String toString(){
		Gson g=new Gson();
		return g.toJson(this);
	}
	
	public int getRoutId() {
		return routId;
	}
	public void setRoutId(int routId) {
		this.routId = routId;
	}
	public String getRoutCode() {
		return routCode;
	}
	public void setRoutCode(String routCode) {
		this.routCode = routCode;
	}
	public String getRoutName() {
		return routName;
	}
	public void setRoutName(String routName) {
		this.routName = routName;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	
		
}
