/*
 * Binds each chat conversation to a row showing a display name, the last message's digest with
 * emoticons, a relative time and an unread badge. The name is resolved in steps. The admin account
 * becomes a system-message label, an id matching a joined group shows the group name, and an
 * easemob_ id is looked up in InfoCache, falling back to a server request that fills the cache.
 * Each row's name view is tagged with its conversation id, so a late reply only updates the row if
 * it still shows that conversation.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.CommonUtils;
import com.bm.yz.utils.InfoCache;
import com.bm.yz.utils.SmileUtils;
import com.bm.yz.utils.StringUtil;
import com.bm.yz.utils.ViewHolder;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import java.util.HashMap;
import java.util.List;

/**
 * 会话列表：对方（用户、群或系统消息）、最后一条消息及其时间、未读数
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_chat_history, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.name);
		TextView message = ViewHolder.get(convertView, R.id.content);
		TextView time = ViewHolder.get(convertView, R.id.time);
		TextView unread = ViewHolder.get(convertView, R.id.unread_msg_number);

		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		// The tag records which conversation this recycled row currently shows, and getDetail
		// checks it before writing the name.
		name.setTag(username);
		if (username.equals("admin")) {
			name.setText("系统消息");
		} else {
			// The raw id is shown first and replaced below if a better name is found.
			name.setText(username);
			EMGroup group = null;
			// A linear scan over all joined groups runs on every bind; if ids repeat, the last
			// match wins.
			for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
				if (g.getGroupId().equals(username)) {
					group = g;
				}
			}
			if (group != null) {
				name.setText(group.getGroupName());
			} else if (username.startsWith("easemob_")) {
				// The easemob_ form is converted to the app user id before the cache lookup. On a
				// miss a request is sent, so each bind of an uncached row may start another
				// request.
				String nickname = InfoCache.getInstance().getNameByPath(YzApplication.getInstance().unstallEasemobiName(username));
				if (nickname != null) {
					name.setText(nickname);
				} else {
					getDetail(username, name);
				}
			}
		}
		EMMessage last = conversation.getLastMessage();
		message.setText(SmileUtils.getSmiledText(getContext(), CommonUtils.getMessageDigest(last, getContext())));
		// Time is shown relative to now, from the last message's timestamp.
		time.setText(StringUtil.friendly_time(last.getMsgTime()));
		if (conversation.getUnreadMsgCount() > 0) {
			unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
			unread.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the row layout the same whether or not there are
			// unread messages.
			unread.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/** 查询对方昵称，缓存后显示在仍属于该会话的行上 */
	private void getDetail(final String username, final TextView name) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", YzApplication.getInstance().unstallEasemobiName(username));
		param.put("currUserId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(getContext());
		request.HttpVolleyRequestPost(Urls.HOST + "person/getDetail", param, BaseData.class, UserInfo.class, new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				if (response.data != null && response.data.userInfo != null) {
					// Both the name and the avatar are cached under the returned user id, so later
					// binds of that user hit the cache instead of the server.
					InfoCache.getInstance().addNameToCache(response.data.userInfo.id, response.data.userInfo.nickname);
					InfoCache.getInstance().addHeadToCache(response.data.userInfo.id, response.data.userInfo.head);
					// The row may have been recycled for another conversation while the request
					// was pending; the tag check keeps the old reply off it.
					if (username.equals(name.getTag())) {
						name.setText(response.data.userInfo.nickname);
					}
				}
			}
		}, null);
	}
}
