// Stand-in for the Easemob chat SDK, written for this app: where the chat keeps the files of file messages
// on this device (set up by EMChat.init).
package com.easemob.chat;

public class EMChatConfig {

	private static final EMChatConfig instance = new EMChatConfig();
	String storageDir;

	public static EMChatConfig getInstance() {
		return instance;
	}

	/** The directory that the files of received file messages are downloaded to. */
	public String getStorageUrl() {
		return storageDir;
	}
}
