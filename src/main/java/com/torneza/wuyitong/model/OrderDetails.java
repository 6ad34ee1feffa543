/*
 * Carries the full detail of one order: route, start date and departure time, bus information,
 * price, start and end places, quantity, purchase fields and two free-text fields. It repeats the
 * route, date, time, price and purchase fields of Order and adds the place, bus and quantity data.
 * Every field is private with a plain getter and setter, so the class does nothing beyond storing
 * values.
 */
package com.torneza.wuyitong.model;

public class OrderDetails {
	private int orderId;
	private String routCode;
	private String routName;
	private String startDate;
	private String goTime;
	private String busInfo;
	/**
	 * Stored as a binary float, so a price such as 12.3 is held only approximately.
	 */
	private float price;
	/**
	 * Each place is held twice, as a code and as a name; the setters do not keep a pair in step,
	 * so callers must set both.
	 */
	private String startPlaceCode;
	private String startPlaceName;
	private String endPlaceCode;
	private String endPlaceName;
	/**
	 * No bounds are checked, so zero or negative quantities are stored as given.
	 */
	private int quantity;
	private int buy;
	private String buyStatus;
	private String msg;
	
	
	
	/**
	 * The tip field is declared below these accessors, which Java allows because fields are
	 * visible throughout the class body.
	 */
	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	private String tip;
	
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
	public String getGoTime() {
		return goTime;
	}
	public void setGoTime(String goTime) {
		this.goTime = goTime;
	}
	public String getBusInfo() {
		return busInfo;
	}
	public void setBusInfo(String busInfo) {
		this.busInfo = busInfo;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getStartPlaceCode() {
		return startPlaceCode;
	}
	public void setStartPlaceCode(String startPlaceCode) {
		this.startPlaceCode = startPlaceCode;
	}
	public String getStartPlaceName() {
		return startPlaceName;
	}
	public void setStartPlaceName(String startPlaceName) {
		this.startPlaceName = startPlaceName;
	}
	public String getEndPlaceCode() {
		return endPlaceCode;
	}
	public void setEndPlaceCode(String endPlaceCode) {
		this.endPlaceCode = endPlaceCode;
	}
	public String getEndPlaceName() {
		return endPlaceName;
	}
	public void setEndPlaceName(String endPlaceName) {
		this.endPlaceName = endPlaceName;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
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
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
