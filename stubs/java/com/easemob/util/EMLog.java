// Stand-in for the Easemob chat SDK, written for this app: logging through android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static boolean debugMode = false;

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
