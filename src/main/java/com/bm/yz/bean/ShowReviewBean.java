/*
 * One comment under a post, with sender and receiver ids, names and head, plus content and time,
 * all strings.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 帖子的一条评论；toUserId 为 "0" 时是评论，否则是回复
 */
public class ShowReviewBean implements Serializable {

	public String id;
	public String fromUserId;
	public String fromUserName;
	public String fromUserHead;
	public String toUserId;
	public String toUserName;
	public String content;
	/** 评论时间，毫秒 */
	public String createDate;
}
