/*
 * Reads the display metrics of the context's resources.
 */
package com.bm.yz.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DPIUtil {

	public static DisplayMetrics getScreenMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
