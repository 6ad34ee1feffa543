/*
 * Base for entries picked from a list: a name, its full pinyin and its initials, the two forms
 * StringUtil.toPinYin returns, plus a selected flag. getDisplayValue returns the name here, and
 * Area overrides it to show one of its own names.
 */
package com.torneza.wuyitong.model;

public class Selector {
	private String name;
	private String fullPinYing;
	private String firstPinYing;
	private boolean selected;

	public String getDisplayValue() {
		return name;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFullPinYing() {
		return fullPinYing;
	}
	public void setFullPinYing(String fullPinYing) {
		this.fullPinYing = fullPinYing;
	}
	public String getFirstPinYing() {
		return firstPinYing;
	}
	public void setFirstPinYing(String firstPinYing) {
		this.firstPinYing = firstPinYing;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
