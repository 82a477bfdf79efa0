/*
 * Keeps at most one cancelable progress dialog app-wide: initDialog closes any open one before
 * showing a new one, and dismiss closes it and drops the reference.
 */
package com.bm.yz.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进度框
 */
public class ScheduleUtils {

	private static ScheduleUtils instance;
	private ProgressDialog dialog;

	public static synchronized ScheduleUtils getInstance() {
		if (instance == null) {
			instance = new ScheduleUtils();
		}
		return instance;
	}

	public void initDialog(Context context, String msg) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			// Dismissing a dialog whose activity has gone can throw; the exception is swallowed
			// and the field is still cleared afterwards.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// 所在页面已关闭
			}
		}
		dialog = null;
	}
}
