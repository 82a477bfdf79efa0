/*
 * Names the group-info table and its columns as string constants, and keeps the database helper
 * obtained from the context in the same way as UserInfoDao.
 */
package com.bm.yz.db;

import android.content.Context;

public class GroupInfoDao {

	private DbOpenHelper dbHelper;
	/** 表名 */
	public static final String table_name = "groupinfo";

	/** 组id */
	public static final String group_id = "id";
	/** 组名称 */
	public static final String group_name = "name";
	/** 群聊人数 */
	public static final String group_sum = "count";
	/** 课程类型 */
	public static final String group_word = "word";
	/** 群聊奖励 */
	public static final String group_money = "money";
	/** 好友个数 */
	public static final String group_friend = "friend_count";
	/** 有没有加入群聊 */
	public static final String group_join = "isjoin";

	public GroupInfoDao(Context context) {
		// The helper is fetched through the static getInstance rather than constructed here.
		dbHelper = DbOpenHelper.getInstance(context);
	}

}
