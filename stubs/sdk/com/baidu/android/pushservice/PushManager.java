// Stand-in for the Baidu push SDK's PushManager, which cannot be had here: it only records
// whether push work was started and with which api key, so that the app's code runs.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static String apiKey;

	public static void startWork(Context ctx, int loginType, String key) {
		apiKey = key;
	}

	public static void stopWork(Context ctx) {
		apiKey = null;
	}
}
