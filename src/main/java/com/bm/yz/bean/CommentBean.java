package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 活动的一条评论（及其回复），或一条报名
 */
public class CommentBean implements Serializable {

	public String id;
	public String userId;
	public String name;
	public String head;
	public String content;
	/** 评论：时间文字；报名：毫秒 */
	public String createTime;
	/** 回复人，"0" 无回复 */
	public String reUserId;
	/**
	 * The reply fields only mean something when reUserId is not "0".
	 */
	public String reUserName;
	public String reUserHead;
	/** 回复时间，毫秒 */
	public String reTime;
	/** 回复内容 */
	public String feedback;
	/** 报名状态：0 待处理，1 已同意，2 已拒绝 */
	public String status;
}
