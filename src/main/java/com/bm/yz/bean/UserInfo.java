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
}
