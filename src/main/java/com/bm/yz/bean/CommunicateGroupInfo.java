/*
 * A group record from the server, also used in sorted lists through sortLetters. Member and friend
 * counts appear in two spellings each (nums and peopleNumber, fnums and friendNumber).
 * GroupListAdapter reads peopleNumber.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 群组信息
 */
public class CommunicateGroupInfo implements Serializable {

	public String id;
	public String name;
	public String head;
	public String groupTypeName;
	/** 群主寄语 */
	public String message;
	public String notice;
	public String noticeTime;
	public String createTime;
	public String provinceName;
	public String cityName;
	/** 群爱佑币 */
	public String coin;
	/** 群人数 */
	public String nums;
	public String peopleNumber;
	/** 群里我的好友数 */
	public String fnums;
	public String friendNumber;
	/** 0 未加入，1 已加入 */
	public String isjoin;
	/** 群主 */
	public String stuUserId;
	public String stuName;
	public String stuNickname;
	public String stuHead;
	public String stuWord;
	/**
	 * Index letter set by the caller for grouping in a sorted list.
	 */
	public String sortLetters;

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
