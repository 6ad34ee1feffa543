// Stand-in for the Baidu push SDK's PushManager and its push server, which cannot be had here:
// startWork registers the app for pushes and stopWork ends that; deliver() plays the push server,
// sending a message as the broadcast the app's receiver listens for, only to an app that has started work.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	/** the broadcast of a pushed message, with extras title, content and custom_content */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	public static String apiKey;

	private static Context app;

	/**
	 * loginType is ignored and nothing is registered; the real SDK binds to Baidu's push service.
	 */
	public static void startWork(Context ctx, int loginType, String key) {
		apiKey = key;
		app = ctx.getApplicationContext();
	}

	public static void stopWork(Context ctx) {
		apiKey = null;
		app = null;
	}

	/** the push server: sends the message to the app that started work; false when none has */
	public static boolean deliver(String title, String content, String customContent) {
		if (app == null) {
			return false;
		}
		Intent i = new Intent(ACTION_MESSAGE).setPackage(app.getPackageName());
		i.putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent);
		app.sendBroadcast(i);
		return true;
	}
}
