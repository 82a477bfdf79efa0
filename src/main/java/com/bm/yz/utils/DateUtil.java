package com.bm.yz.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/** The time the given number of days from now, as the time picker writes it ("yyyy-MM-dd HH:mm:ss"). */
	public static String getCurrTime(int days) {
		Calendar calendar = Calendar.getInstance();
		// Negative days go back in time; the count rolls over month and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		// The time is formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}
}
