/*
 * Full details of one activity, with place, coordinates, time range and counts held as strings.
 * The join, full, praise and favorite flags all use 0 for set and 1 for not set.
 */
package com.bm.yz.bean;

import java.io.Serializable;

/**
 * 活动详情，各标志以请求的用户来看
 */
public class CampaignDetais implements Serializable {

	public String id;
	public String title;
	public String content;
	public String picture;
	public String typeName;
	public String location;
	/**
	 * Latitude and longitude are kept as text.
	 */
	public String lat;
	public String lon;
	/** 活动时间：开始至结束 */
	public String activityTime;
	/** 发起人 */
	public String userId;
	public String name;
	public String head;
	/** 发起时间，毫秒 */
	public String createTime;
	/** 已参加人数 */
	public String userCount;
	public String praiseNum;
	public String commentCount;
	public String favoriteCount;
	/** 0 已参加，1 未参加 */
	public String isJoin;
	/** 0 已满员，1 未满 */
	public String isFull;
	/** 0 已赞，1 未赞 */
	public String isPraise;
	/** 0 已收藏，1 未收藏 */
	public String isFavorite;
}
