// Stand-in for the Easemob chat SDK, written for this app: the chat settings the app makes.
package com.easemob.chat;

public class EMChatOptions {

	private boolean acceptInvitationAlways = true;
	private boolean useRoster;
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;
	private boolean showNotificationInBackgroud = true;
	private OnNotificationClickListener notificationClickListener;
	private OnMessageNotifyListener messageNotifyListener;

	/**
	 * This is only stored: friend requests still wait for acceptInvitation or refuseInvitation,
	 * unlike Easemob, where true makes the SDK accept them by itself.
	 */
	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notificationEnable = value;
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackgroud = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		messageNotifyListener = listener;
	}
}
