/*
 * A task as returned for lists, nearby search and detail. It covers the task itself, its place and
 * pictures, its state, and both the publisher and the taker. Most fields are strings; the type id
 * and status are ints.
 */
package com.bm.yz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 任务：列表、附近与详情
 */
public class TaskBean implements Serializable {

	public String task_id;
	public String task_title;
	public String task_desc;
	/** 1-8，同发布时的任务类型 */
	public int task_type_id;
	/** 0 不限，1 男，2 女 */
	public String task_sex;
	public String task_coin;
	public String task_address;
	public String task_lat;
	public String task_lon;
	/**
	 * End time as the string the server sends.
	 */
	public String task_end_time;
	/** 第一张图片 */
	public String task_pic;
	public List<PicBean> rep_list;
	/** 与当前位置的距离，"-1" 未知 */
	public String distance;
	/** 0 未接受，1 已接受，2 已完成，3 已评价，4 过期，5 取消 */
	public int status;
	/** "0" 未被接受 */
	public String accept_status;
	/** 接单人，"0" 无 */
	public String accept_id;
	public String accept_name;
	public String accept_avater;
	public String accept_mobile;
	public String release_user_id;
	public String release_user_name;
	public String release_user_avater;
	public String release_user_mobile;
	/** "1" 对方是当前用户的好友 */
	public String is_friend;
}
