/*
 * Opens the per-user SQLite database and creates its four tables: contacts, user info, group info
 * and verification messages. A single instance is kept in a static field. getInstance creates it
 * lazily; closeDB closes the database and clears the field, so the next getInstance opens the
 * database again. The file name comes from the logged-in user name when the helper is built, so
 * closeDB must run before another user's database can be opened.
 */
package com.bm.yz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bm.yz.YzApplication;

/**
 * 本地数据库：联系人、用户信息、群信息、验证消息
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Version 1 with an empty onUpgrade, so raising the version would leave the existing tables
	 * unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT, " + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";

	private static final String USERINFO_TABLE_CREATE = "CREATE TABLE " + UserInfoDao.table_name + " (" + UserInfoDao.user_id + " TEXT PRIMARY KEY, "
			+ UserInfoDao.user_nick + " TEXT, " + UserInfoDao.user_name + " TEXT, " + UserInfoDao.user_head + " TEXT, " + UserInfoDao.user_sex + " TEXT, "
			+ UserInfoDao.user_word + " TEXT, " + UserInfoDao.user_friend + " TEXT, " + UserInfoDao.user_college + " TEXT, " + UserInfoDao.user_school
			+ " TEXT);";

	private static final String GROUPINFO_TABLE_CREATE = "CREATE TABLE " + GroupInfoDao.table_name + " (" + GroupInfoDao.group_id + " TEXT PRIMARY KEY, "
			+ GroupInfoDao.group_name + " TEXT, " + GroupInfoDao.group_sum + " TEXT, " + GroupInfoDao.group_word + " TEXT, " + GroupInfoDao.group_money
			+ " TEXT, " + GroupInfoDao.group_friend + " TEXT, " + GroupInfoDao.group_join + " TEXT);";

	/**
	 * The id auto-increments, so ordering by it gives save order. Status and time are INTEGER so
	 * they can hold the enum ordinal and the long time.
	 */
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " (" + InviteMessgeDao.COLUMN_NAME_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, " + InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, " + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, " + InviteMessgeDao.COLUMN_NAME_STATUS
			+ " INTEGER, " + InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER);";

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Using the application context means the shared instance holds no reference to an
			// activity.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** 每个登录用户一个数据库 */
	private static String getUserDatabaseName() {
		// For example, the user name u1 gives the file u1_demo.db.
		return YzApplication.getInstance().getUserName() + "_demo.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(USERINFO_TABLE_CREATE);
		db.execSQL(GROUPINFO_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field is cleared even if closing failed, so the next getInstance builds a new
			// helper.
			instance = null;
		}
	}
}
