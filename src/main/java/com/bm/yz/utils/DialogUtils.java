package com.bm.yz.utils;

/**
 * 对话框工具：请求进度框即 ScheduleUtils 的进度框
 */
public class DialogUtils {

	/** 关闭正在显示的进度框 */
	public static void cancleProgressDialog() {
		// This is the same dialog that HttpVolleyRequest dismisses on errors and on failed
		// statuses.
		ScheduleUtils.getInstance().dismiss();
	}
}
