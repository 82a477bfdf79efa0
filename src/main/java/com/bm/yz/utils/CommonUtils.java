/*
 * Two helpers: a one-line summary of a chat message, which is the text for text messages and the
 * type's enum name in brackets for any other type, and a dp-to-pixel conversion passed on to
 * DPIUtil.
 */
package com.bm.yz.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 通用工具
 */
public class CommonUtils {

	/** 消息摘要：文字消息为其内容，其它消息为其类型 */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.TXT) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "[" + message.getType().name() + "]";
	}

	/** dp 换算为像素 */
	public static int dip2px(Context context, float dpValue) {
		return DPIUtil.dip2px(context, dpValue);
	}
}
