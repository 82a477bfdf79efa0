/*
 * Maps UserInfo objects to rows of the userinfo table. saveContactList replaces the whole table
 * with the given list. getUserInfo reads name, nickname and head back for one id.
 */
package com.bm.yz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.yz.bean.UserInfo;
import com.bm.yz.utils.Logger;

import java.util.List;

public class UserInfoDao {

	private DbOpenHelper dbHelper;
	/** 表名 */
	public static final String table_name = "userinfo";

	/** 用户id */
	public static final String user_id = "id";
	/** 用户昵称 */
	public static final String user_nick = "nick";
	/** 用于姓名 */
	public static final String user_name = "name";
	/** 用于头像 */
	public static final String user_head = "head";
	/** 用户性别 */
	public static final String user_sex = "sex";
	/** 用于课程 */
	public static final String user_word = "word";
	/** 用于是否为好友 */
	public static final String user_friend = "isfriend";
	/** 用户大学 */
	public static final String user_college = "college";
	/** 用户学校 */
	public static final String user_school = "school";

	public UserInfoDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存通讯录
	 */
	public void saveContactList(List<UserInfo> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If the database is not open, nothing is written and no error is raised.
		if (db.isOpen()) {
			// Deleting every row first makes the saved list the entire table, so any user missing
			// from the list is dropped.
			db.delete(table_name, null, null);
			for (UserInfo user : contactList) {
				ContentValues values = new ContentValues();
				values.put(user_id, user.id);
				// A null name is left out of the row, so that column takes its default instead of
				// an explicit null.
				if (user.name != null) {
					values.put(user_name, user.name);
				}
				values.put(UserInfoDao.user_nick, user.nickname);
				values.put(UserInfoDao.user_head, user.head);
				values.put(UserInfoDao.user_sex, user.sex);
				values.put(UserInfoDao.user_school, user.school);
				values.put(UserInfoDao.user_college, user.college);
				values.put(user_friend, user.isfriend);
				values.put(user_word, user.word);
				// replace rather than insert, so a row that clashes on a unique constraint
				// overwrites the old row instead of failing.
				db.replace(table_name, null, values);
			}
		}
	}

	public UserInfo getUserInfo(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// An empty UserInfo is returned when no row matches or reading fails, never null.
		UserInfo userInfo = new UserInfo();
		Cursor cursor = db.rawQuery("select * from " + UserInfoDao.table_name + " where id=?", new String[] { userId });
		try {
			// Only the first matching row is read, and only name, nickname and head are filled in.
			if (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(user_name));
				String nick = cursor.getString(cursor.getColumnIndex(user_nick));
				String head = cursor.getString(cursor.getColumnIndex(user_head));
				userInfo.name = name;
				userInfo.nickname = nick;
				userInfo.head = head;
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, and finally still closes the cursor.
			Logger.e("cursor", "cursor泄露");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userInfo;
	}
}
