// Stand-in for the Easemob chat SDK, written for this app: its start-up.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Nothing to set up: the chat store lives in this process's memory. */
	public void init(Context context) {
	}

	public void setDebugMode(boolean debug) {
		EMLog.debugMode = debug;
	}
}
