/*
 * Describes an app release for one device type, with its version string, update notes and download
 * link, plus a helper that turns a dotted version string into an integer.
 */
package com.torneza.wuyitong.model;

import android.util.Log;

public class Version {

	private int device_type;
	private String lastest_version;
	private String update_content;
	private String download_url;

	/**
	 * Strips every dot and parses the rest, so "1.2.3" becomes 123 and "2.0" becomes 20. A null or
	 * non-numeric input is caught, logged, and yields 0.
	 */
	public static int parseVersion(String version) {
		int num = 0;
		try {
			String finalV = version.replace(".", "");
			num = Integer.parseInt(finalV);
		} catch (Exception e) {
			Log.e("version", "error", e);
		}
		return num;
	}

	public String getUpdate_content() {
		return update_content;
	}

	public void setUpdate_content(String update_content) {
		this.update_content = update_content;
	}

	public int getDevice_type() {
		return device_type;
	}

	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	public String getLastest_version() {
		return lastest_version;
	}

	public void setLastest_version(String lastest_version) {
		this.lastest_version = lastest_version;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

}
