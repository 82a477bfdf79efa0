/*
 * Logs the "from" extra of each broadcast it receives, and only while YzApplication.isDebug is
 * set, since Logger prints nothing otherwise; nothing else happens.
 */
package com.bm.yz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bm.yz.utils.Logger;

/**
 * 来电广播接收者：应用不提供语音通话，只记录来电
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.e("CallReceiver", "incoming call from " + intent.getStringExtra("from"));
	}
}
