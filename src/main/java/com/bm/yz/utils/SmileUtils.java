/*
 * Wraps the message text in a SpannableString unchanged; the context is not used.
 */
package com.bm.yz.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 消息文字转为可显示的 Spannable（表情图片尚无，文字原样保留）
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
