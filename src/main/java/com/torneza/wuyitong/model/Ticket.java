/*
 * Describes one ticket on a route: date, start and end places by code and name, departure time,
 * price, seat number, two status fields and two extra text fields. The accessors only store and
 * return values. timeInSeconds is public and has no accessor, so callers read and write it
 * directly.
 */
package com.torneza.wuyitong.model;

public class Ticket {
	private int ticketId;
	private String routCode;
	private String routName;
	private String startDate;
	private String startPlaceCode;
	private String startPlaceName;
	private String endPlaceCode;
	private String endPlaceName;
	private String goTime;
	/**
	 * Stored as a binary float, so a price such as 12.3 is held only approximately.
	 */
	private float  price;
	/**
	 * Seat is a primitive int, so a ticket whose seat was never set reads 0.
	 */
	private int seat;
	
	/**
	 * Status is held both as this int and as the string status_code; nothing here links the two,
	 * so setting one leaves the other unchanged.
	 */
	private int status;	
	private String status_code;
	
	public String getYhInfo() {
		return yhInfo;
	}
	public void setYhInfo(String yhInfo) {
		this.yhInfo = yhInfo;
	}
	private String yhInfo;
	private String tip;
	
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getEndPlaceCode() {
		return endPlaceCode;
	}
	public void setEndPlaceCode(String endPlaceCode) {
		this.endPlaceCode = endPlaceCode;
	}
	public String getStartPlaceCode() {
		return startPlaceCode;
	}
	public void setStartPlaceCode(String startPlaceCode) {
		this.startPlaceCode = startPlaceCode;
	}
	
	public String getRoutCode() {
		return routCode;
	}
	public void setRoutCode(String routCode) {
		this.routCode = routCode;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStatus_code() {
		return status_code;
	}
	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}
	
	public String getEndPlaceName() {
		return endPlaceName;
	}
	public void setEndPlaceName(String endPlaceName) {
		this.endPlaceName = endPlaceName;
	}
	
	public int getTicketId() {
		return ticketId;
	}
	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public String getRoutName() {
		return routName;
	}
	public void setRoutName(String routName) {
		this.routName = routName;
	}
	public String getStartPlaceName() {
		return startPlaceName;
	}
	public void setStartPlaceName(String startPlaceName) {
		this.startPlaceName = startPlaceName;
	}
	public String getGoTime() {
		return goTime;
	}
	public void setGoTime(String goTime) {
		this.goTime = goTime;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getSeat() {
		return seat;
	}
	public void setSeat(int seat) {
		this.seat = seat;
	}
	/**
	 * Sits outside the getter and setter pattern, so it starts at 0 and changes only when a caller
	 * assigns it directly.
	 */
	public long timeInSeconds;
}
