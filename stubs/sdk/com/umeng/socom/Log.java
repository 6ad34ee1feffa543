// Stand-in for the Umeng SDK's com.umeng.socom.Log, which cannot be had here: it hands the
// message on to Android's log.
package com.umeng.socom;

public class Log {

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, msg, t);
	}
}
