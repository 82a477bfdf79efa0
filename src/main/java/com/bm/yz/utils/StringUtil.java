/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, millisecond timestamps and display text in the
 * default time zone; SimpleDateFormat is not thread-safe, so each call makes its own.
 */
package com.bm.yz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间字符串的转换
 */
public class StringUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** "yyyy-MM-dd HH:mm:ss" 转为日期，格式不对时返回 null */
	public static Date toDates(String time) {
		try {
			// A null string throws NullPointerException here, which is not caught.
			return new SimpleDateFormat(FORMAT).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" 转为毫秒时间戳，格式不对时返回 0 */
	public static long getTimestamp(String time) {
		Date date = toDates(time);
		return date == null ? 0 : date.getTime();
	}

	/** 毫秒时间戳转为 "yyyy-MM-dd HH:mm" */
	public static String getDateFormLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** 距现在的友好时间：刚刚、几分钟前、几小时前、几天前，更早的显示日期 */
	public static String friendly_time(long time) {
		// Whole minutes elapsed, rounded down: 90 minutes ago gives "1小时前", 36 hours gives "1天前",
		// and a future time gives a negative count and so "刚刚".
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// Ten days (14400 minutes) or more falls through to a plain date.
		if (minutes < 10 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
