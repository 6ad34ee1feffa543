/*
 * The user card returned by the register and save-profile requests, carrying the userId and token
 * that other requests send. toString gives its JSON, the form MainActivity parses back from the
 * setting u_vcard_ex. userId, token, name and phone have no setters; the profile fields do.
 */
package com.torneza.wuyitong.model;

import com.google.gson.Gson;

public class UserVCard {
	private int userId;
	private String token;
	private String name;
	private String phone;
	private String hometown;
	private int identity;// 1 在校学生, 2 非学生
	private String school;
	private int grade;
	private int sex;// 1 男, 2 女

	public String toString() {
		Gson g = new Gson();
		return g.toJson(this);
	}

	public int getUserId() {
		return userId;
	}
	public String getToken() {
		return token;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getHometown() {
		return hometown;
	}
	public void setHometown(String hometown) {
		this.hometown = hometown;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
}
