/*
 * Typed wrapper over one private SharedPreferences file named by App.SETTING_FILE; getters return
 * the given default when a key is absent.
 */
package com.torneza.wuyitong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneza.wuyitong.app.App;

/**
 * 应用的配置，保存在SharedPreferences中
 */
public class Settings {

	private SharedPreferences sp;

	public Settings(Context ctx) {
		sp = ctx.getSharedPreferences(App.SETTING_FILE, Context.MODE_PRIVATE);
	}

	public void set(String key, boolean value) {
		// commit writes synchronously on the calling thread; each set opens its own editor, so
		// several values are not saved together as one change.
		sp.edit().putBoolean(key, value).commit();
	}

	public void set(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void set(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}
}
