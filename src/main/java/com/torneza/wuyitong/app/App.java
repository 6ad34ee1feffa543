/*
 * Process-wide application object holding session state shared across screens: token, device id,
 * user card, tab index, order page, the macho flag, push message text, a list of location strings
 * and a list of open activities. Activities register with add and leave with remove, and home or
 * exit walk that list to finish them.
 */
package com.torneza.wuyitong.app;

import android.app.Activity;
import android.widget.TabHost;

import com.baidu.frontia.FrontiaApplication;
import com.torneza.wuyitong.activity.MainActivity;
import com.torneza.wuyitong.model.UserVCard;

import java.util.LinkedList;
import java.util.List;

public class App extends FrontiaApplication {

	public static final String SETTING_FILE = "setting";

	private int tabIndex;

	private String token;

	private String deviceId;

	/**
	 * Static, so any class can reach the tab host without holding the application instance.
	 */
	public static TabHost host;

	private UserVCard userVCard;

	private int currentOrderPage;

	private boolean isMacho;

	private String pushMessageTitle;

	private String pushMessageContent;

	public String getPushMessageTitle() {
		return pushMessageTitle;
	}

	public void setPushMessageTitle(String pushMessageTitle) {
		this.pushMessageTitle = pushMessageTitle;
	}

	public String getPushMessageContent() {
		return pushMessageContent;
	}

	public void setPushMessageContent(String pushMessageContent) {
		this.pushMessageContent = pushMessageContent;
	}

	public int getCurrentOrderPage() {
		return currentOrderPage;
	}

	public void setCurrentOrderPage(int currentOrderPage) {
		this.currentOrderPage = currentOrderPage;
	}

	public boolean isMacho() {
		return isMacho;
	}

	public void setMacho(boolean isMacho) {
		this.isMacho = isMacho;
	}

	public int getTabIndex() {
		return this.tabIndex;
	}

	public void setTabIndex(int index) {
		this.tabIndex = index;
	}

	public void add(Activity ac) {
		this.activityList.add(ac);
	}

	public void clearLocation() {
		this.currentLocation.clear();
	}

	public void addLocation(List<String> all) {
		this.currentLocation.addAll(all);
	}

	public void addLocation(String l) {
		this.currentLocation.add(l);
	}

	/**
	 * Returns the live list, not a copy, so edits by callers change the stored locations.
	 */
	public List<String> getLocations() {
		return this.currentLocation;
	}

	public void remove(Activity ac) {
		this.activityList.remove(ac);
	}

	/**
	 * Walks from the end so that removing an entry does not shift the indices still to be visited.
	 * Every activity that is not a MainActivity is removed and finished.
	 */
	public void home() {
		int size = this.activityList.size();
		for (int i = size - 1; i >= 0; i--) {
			Activity a = this.activityList.get(i);
			if (!(a instanceof MainActivity)) {
				this.activityList.remove(a);
				a.finish();
			}
		}
	}

	/**
	 * Finishes every registered activity, newest first, but leaves them in the list; entries leave
	 * it only through remove or home.
	 */
	public void exit() {
		int size = this.activityList.size();
		for (int i = size - 1; i >= 0; i--) {
			Activity ac = this.activityList.get(i);
			ac.finish();
		}
	}

	public UserVCard getUserVCard() {
		return userVCard;
	}

	public void setUserVCard(UserVCard userVCard) {
		this.userVCard = userVCard;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceId_2() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	private LinkedList<Activity> activityList = new LinkedList<Activity>();
	private LinkedList<String> currentLocation = new LinkedList<String>();

}
