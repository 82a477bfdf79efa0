/*
 * Writes error-level log lines only while YzApplication.isDebug is set; a null message is printed
 * as "null".
 */
package com.bm.yz.utils;

import android.util.Log;

import com.bm.yz.YzApplication;

/**
 * 日志，调试时打印
 */
public class Logger {

	public static void e(String tag, String msg) {
		if (YzApplication.isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
