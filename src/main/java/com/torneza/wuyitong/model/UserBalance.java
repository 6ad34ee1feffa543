/*
 * Phone and balance as request 37 returns them; the balance is a float.
 */
package com.torneza.wuyitong.model;

public class UserBalance {
	private String phone;
	private float balance;

	public String getPhone() {
		return phone;
	}
	public float getBalance() {
		return balance;
	}
}
