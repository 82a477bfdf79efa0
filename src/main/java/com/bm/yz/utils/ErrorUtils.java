/*
 * Shows a short toast with the message, skipping null or empty messages so no blank toast appears.
 */
package com.bm.yz.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 错误提示
 */
public class ErrorUtils {

	public static void showErrorMsg(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
