/*
 * Plain data holder for one order: route code and name, start date, departure time, price and two
 * purchase fields, each reached through a getter and setter with no validation or conversion.
 */
package com.torneza.wuyitong.model;

public class Order {
	private int orderId;
	private String routCode;
	private String routName;
	/**
	 * Start date and departure time are kept as raw strings; no format is parsed or checked here.
	 */
	private String startDate;
	/**
	 * Stored as a binary float, so a price such as 12.3 is held only approximately.
	 */
	private float price;
	private int buy;
	private String buyStatus;
	private String goTime;
	
	public String getGoTime() {
		return goTime;
	}
	public void setGoTime(String goTime) {
		this.goTime = goTime;
	}
	
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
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
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getBuy() {
		return buy;
	}
	public void setBuy(int buy) {
		this.buy = buy;
	}
	public String getBuyStatus() {
		return buyStatus;
	}
	public void setBuyStatus(String buyStatus) {
		this.buyStatus = buyStatus;
	}
	
}
