/*
 * One item in the activity list, mostly strings from the server. The praise, favorite and full
 * flags use 0 for the set state and 1 otherwise.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 活动列表的一项
 */
public class CampaignBean implements Serializable {

	public String id;
	public String title;
	public String content;
	/** 活动图片及其宽高 */
	public String picture;
	public String pwidth;
	public String pheight;
	/** 发起人 */
	public String createId;
	public String name;
	public String head;
	/** 发起时间，毫秒 */
	public String createTime;
	/**
	 * Praise count arrives as an int, while the other counts stay strings.
	 */
	public int praiseNum;
	/** 0 已赞，1 未赞 */
	public String isPraise;
	public String favoriteCount;
	/** 0 已收藏，1 未收藏 */
	public String isFavorite;
	public String commentCount;
	/** 0 已满员，1 未满 */
	public String isFull;
	/** 1 有待处理的报名 */
	public String isnew;
}
