/*
 * Stores the message alert switches (notification, sound, vibrate, speaker) as booleans in the
 * private "saveInfo" preferences, reached through one lazily made instance. Each setter writes its
 * key with a synchronous commit, and each getter reads it back with true as the default, so a
 * switch never set counts as on. The speaker switch is only read in this class.
 */
package com.bm.yz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息提醒设置
 */
public class PreferenceUtils {

	private static final String PREFERENCE_NAME = "saveInfo";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	private static PreferenceUtils instance;
	private SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		// The application context is kept rather than the caller's, so the singleton holds no
		// activity alive; only the first caller's context is ever used.
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot both see null and make two instances.
	 */
	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean).commit();
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}
}
