package com.bm.yz.bean;

import java.io.Serializable;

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
}
