/*
 * A user's profile as sent by the server, covering identity, school, wallet, online state and
 * personal details, almost all as strings. It describes both the current user and others; fields
 * such as isfriend and fnote relate another user to the current one. Callers set sortLetters for
 * index-sorted lists.
 */
package com.bm.yz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

	public String id;
	public String nickname;
	public String name;
	public String head;
	public String sex;
	public String collegeId;
	public String schoolId;
	public String cityId;
	public String provinceId;
	public String status;
	public String school;
	public String college;
	public String isfriend;
	public String word;
	/** 钱包：积分（爱佑币）、支付宝账号与姓名、记录 */
	public String integral;
	public String alipay;
	public String alipayname;
	public List<WalletRecord> recordList;
	/** 当前用户给这位好友的备注 */
	public String fnote;
	public String schoolName;
	public String collegeName;
	public String specialtyName;
	/** "0" 在线 */
	public String isOnline;
	public String signCount;
	/** 个人资料：手机、所在省市名称、兴趣（名称和id，逗号分隔）、行业 */
	public String mobile;
	public String provinceName;
	public String cityName;
	public String interest;
	public String interestId;
	public String lables;
	public String lablesId;
	public String sortLetters;

	public String getNickname() {
		return nickname;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
