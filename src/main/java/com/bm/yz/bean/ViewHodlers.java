/*
 * A plain holder for one message row: its list index and the views whose text or state changes
 * after the message is handled.
 */
package com.bm.yz.bean;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 验证消息的一行：消息在列表中的下标和要随处理结果改变的控件
 */
public class ViewHodlers {

	public int postion;
	public TextView status;
	public TextView acc;
	public TextView rej;
	public TextView name;
	public ImageView avator;
}
