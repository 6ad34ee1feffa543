/*
 * One route of request 34's route map: the start given as city and area, the end as city, area and
 * place, each level as a code with a display name. The start has no place level, so only the end
 * can narrow to a place. All fields come from Gson and are read through getters only.
 */
package com.torneza.wuyitong.model;

public class TiketMap {
	private String startCityCode;
	private String startCityName;
	private String startAreaCode;
	private String startAreaName;
	private String endCityCode;
	private String endCityName;
	private String endAreaCode;
	private String endAreaName;
	private String endPlaceCode;
	private String endPlaceName;

	public String getStartCityCode() {
		return startCityCode;
	}
	public String getStartCityName() {
		return startCityName;
	}
	public String getStartAreaCode() {
		return startAreaCode;
	}
	public String getStartAreaName() {
		return startAreaName;
	}
	public String getEndCityCode() {
		return endCityCode;
	}
	public String getEndCityName() {
		return endCityName;
	}
	public String getEndAreaCode() {
		return endAreaCode;
	}
	public String getEndAreaName() {
		return endAreaName;
	}
	public String getEndPlaceCode() {
		return endPlaceCode;
	}
	public String getEndPlaceName() {
		return endPlaceName;
	}
}
