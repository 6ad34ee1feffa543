/*
 * City, area or place entry for the selectors, round-tripped as JSON through fromJson and
 * toString. displayType picks which of the three names getDisplayValue shows, falling back to
 * Selector's name for any other value. The two-argument equals compares the code of one level
 * chosen by type. Api's area requests 15 and 24 return lists of it.
 */
package com.torneza.wuyitong.model;

import com.google.gson.Gson;

public class Area extends Selector {
	private int id;
	private String cityCode;
	private String cityName;
	private String areaCode;
	private String areaName;
	private String placeCode;
	private String placeName;
	private int displayType;// 1 市, 2 区域, 3 地点

	public static Area fromJson(String json) {
		Gson g = new Gson();
		return g.fromJson(json, Area.class);
	}

	/**
	 * Gives the JSON that fromJson parses back; Selector's fields are included, since Gson
	 * serializes superclass fields.
	 */
	public String toString() {
		Gson g = new Gson();
		return g.toJson(this);
	}

	public String getDisplayValue() {
		if (displayType == 1) {
			return cityName;
		} else if (displayType == 2) {
			return areaName;
		} else if (displayType == 3) {
			return placeName;
		}
		// displayType 0, Gson's default when the key is missing, lands here and shows Selector's
		// name.
		return super.getDisplayValue();
	}

	/**
	 * An overload, not an override of Object.equals: type 1 compares cityCode, 2 areaCode and any
	 * other value placeCode, so two areas in one city match at type 1 even with different area
	 * codes.
	 */
	public boolean equals(Area a, int type) {
		if (a == null) {
			return false;
		}
		String code;
		String other;
		if (type == 1) {
			code = cityCode;
			other = a.getCityCode();
		} else if (type == 2) {
			code = areaCode;
			other = a.getAreaCode();
		} else {
			code = placeCode;
			other = a.getPlaceCode();
		}
		// Two null codes count as equal; one null and one set code do not.
		return code == null ? other == null : code.equals(other);
	}

	public int getId() {
		return id;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getPlaceCode() {
		return placeCode;
	}
	public void setPlaceCode(String placeCode) {
		this.placeCode = placeCode;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public int getDisplayType() {
		return displayType;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
}
