/*
 * One verification message, either a friend request or a group application, with its sender, time,
 * reason, status and optional group. InviteMessgeDao fills these objects. It stores the status as
 * the enum's ordinal and reads it back by index, so the order of the constants is part of the
 * saved data.
 */
package com.bm.yz.bean;

/**
 * 验证消息：好友请求、入群申请及对方的答复
 */
public class InviteMessage {

	/** 数据库中按序号保存，只可在末尾添加 */
	public enum InviteMesageStatus {
		/** 对方请求加我为好友 */
		BEINVITEED,
		/** 对方拒绝了我的请求 */
		BEREFUSED,
		/** 对方同意了我的请求 */
		BEAGREED,
		/** 对方申请加入我的群 */
		BEAPPLYED,
		/** 我同意了 */
		AGREED,
		/** 我拒绝了 */
		REFUSED
	}

	/**
	 * Row id taken from the database insert. It is -1 if the insert failed.
	 */
	private int id;
	private String from;
	/**
	 * Time as a long, stored in an INTEGER column.
	 */
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;
	private String groupName;
	/** 申请人的昵称：聊天服务器的入群申请不带昵称，未记录 */
	private String fromNickname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getFromNickname() {
		return fromNickname;
	}
}
