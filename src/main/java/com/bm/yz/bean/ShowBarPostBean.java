/*
 * One post in a bar, with author, time, praise and comment counts, the viewer's praise flag, and
 * attached pictures. Unlike the activity beans, its praise flag counts 1 as set.
 */
package com.bm.yz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 秀吧的一个帖子
 */
public class ShowBarPostBean implements Serializable {

	public String id;
	public String title;
	public String content;
	public String userId;
	public String userName;
	public String userHead;
	/** 发布时间，毫秒 */
	public String createDate;
	/** 赞数 */
	public int fcount;
	/** 评论数 */
	public int ccount;
	/** 0 未赞，1 已赞 */
	public String ispraise;
	public List<PicBean> picList;
}
