/*
 * Saves and loads chat contacts in the uers table of the per-user database. saveContactList
 * replaces the whole table with the given list. getContactList reads every row into a map keyed by
 * username.
 */
package com.bm.yz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.yz.bean.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天联系人
 */
public class UserDao {

	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存好友列表 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The table is emptied first, so after the save it holds exactly the given list; an
			// empty list leaves it empty.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				// replace overwrites any row with the same username, so if the list has
				// duplicates, the last one is kept.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}

	/** 获取好友列表 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		// If the database is not open, an empty map is returned.
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
				users.put(user.getUsername(), user);
			}
			cursor.close();
		}
		return users;
	}
}
