/*
 * Stores verification messages in the new_friends_msgs table of the per-user database and reads
 * them back. saveMessage writes a message and copies the new row id into it. updateMessage changes
 * columns of one row by id. getMessagesList rebuilds every message in id order. deleteMessage
 * removes all rows from one sender. The status is written as the enum ordinal and read back by
 * indexing values().
 */
package com.bm.yz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.yz.bean.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证消息（好友请求、入群申请及答复）
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存一条消息，并记下其id */
	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
		values.put(COLUMN_NAME_REASON, message.getReason());
		values.put(COLUMN_NAME_TIME, message.getTime());
		// getStatus must not be null here, because ordinal() is called on it.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		// insert returns the new row id, or -1 on failure, and that value becomes the message's
		// id.
		message.setId((int) db.insert(TABLE_NAME, null, values));
	}

	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The values hold only the columns to change. A msgId with no matching row updates
		// nothing.
		db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	/** 按保存的先后排列 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Ordering by the auto-increment id lists the oldest saved messages first.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_ID);
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
			msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
			msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
			msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME)));
			msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
			msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
			// The stored number maps back to the enum by position; for example, 3 becomes
			// BEAPPLYED. A number past the last constant would throw.
			msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	/** 删除某人发来的全部消息 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Matches on the sender column only, so any group applications from that sender are
		// deleted too.
		db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
