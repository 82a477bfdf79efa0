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
}
