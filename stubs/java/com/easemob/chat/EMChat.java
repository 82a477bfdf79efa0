// Stand-in for the Easemob chat SDK, written for this app: its start-up.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

import java.io.File;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** The chat store lives in this process's memory; files of file messages go to the app's files. */
	public void init(Context context) {
		EMChatConfig.getInstance().storageDir = new File(context.getFilesDir(), "easemob").getPath();
	}

	public void setDebugMode(boolean debug) {
		EMLog.debugMode = debug;
	}
}
