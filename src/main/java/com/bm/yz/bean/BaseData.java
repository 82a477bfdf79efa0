/*
 * Common envelope for server responses: a status code, a message, and a data object. The data
 * object's fields hold whichever payload a request returns, from a raw list to single detail
 * objects and paging info. Data can contain another Data of the same shape.
 */
package com.bm.yz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 接口返回的统一结构
 */
public class BaseData implements Serializable {

	/** 0 成功，其它失败 */
	public String status;
	public String msg;
	public Data data;

	public static class Data implements Serializable {
		/** 元素类型为请求时传入的类 */
		public List list;
		public UserInfo userInfo;
		/**
		 * A nested Data of the same shape, for responses that wrap their payload one level deeper.
		 */
		public Data data;
		public String qrCode;
		public Coin coin;
		/** 个人中心的新消息数 */
		public CountBean count;
		public Page page;
		public PresentDetailBean gift_detail;
		/** 公告详情 */
		public NotHomeDetailsBean placard;
		/** 任务详情；用户当前发布的任务 */
		public TaskBean task_detail;
		public CtaskBean oneTask;
		/** 秀吧帖子详情 */
		public ShowBarPostBean post;
		/** 活动详情 */
		public CampaignDetais activity;
		/** 个人签名 */
		public Word word;
		/** 群详情 */
		public CommunicateGroupInfo groupinfo;
	}

	/** 分页：当前页与总页数，从 1 开始 */
	public static class Page implements Serializable {
		public Integer currentPage;
		public Integer totalPage;
	}
}
