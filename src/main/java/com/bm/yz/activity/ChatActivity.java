/*
 * Chat screen for one conversation, where the intent's chatType picks a user id or a group id as
 * the conversation key and title. Every onResume and every successful send reloads all messages of
 * that conversation from the chat SDK, clears its unread count and scrolls to the last message.
 * Sending builds a text message, marked as group chat for groups, and updates the UI on the main
 * thread from the SDK callback. The love button first posts the user id to MY_COIN through
 * HttpVolleyRequest, then shows a GridViewAdapter keypad given the returned coin value.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.GridViewAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.constant.Urls;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.view.PasteEditText;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天页面：单聊(userId, chatType 1) 或群聊(groupId, chatType 2)
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of the chatType extra; a missing extra means single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private ImageView chat_back;
	private TextView chat_title;
	private ListView listView;
	private EditText et_message;
	private Button btn_send;
	// 奉献爱佑币：更多、爱心按钮与数字键盘
	private Button btn_more, btn_love;
	private LinearLayout love;
	private GridView gv;

	private int chatType;
	// 单聊为对方的用户名，群聊为群id
	private String toChatUsername;
	/**
	 * Refilled on each refresh; the adapter reads this list directly.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.activity_chat);
		initView();
	}

	private void initView() {
		chat_back = (ImageView) findViewById(R.id.ibt_top_back);
		chat_title = (TextView) findViewById(R.id.tv_center);
		listView = (ListView) findViewById(R.id.list);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_send = (Button) findViewById(R.id.btn_send);
		chat_back.setVisibility(View.VISIBLE);
		chat_back.setImageResource(R.mipmap.ic_back);
		chat_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_love = (Button) findViewById(R.id.btn_love);
		love = (LinearLayout) findViewById(R.id.activity_chat_money);
		gv = (GridView) findViewById(R.id.activity_chat_gv);
		btn_more.setOnClickListener(this);
		btn_love.setOnClickListener(this);

		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			// The title starts as the group id and is replaced by the group's name when the
			// locally known groups contain that id.
			toChatUsername = getIntent().getStringExtra("groupId");
			chat_title.setText(toChatUsername);
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(toChatUsername)) {
					chat_title.setText(group.getGroupName());
				}
			}
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			chat_title.setText(toChatUsername);
		}

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** 重新读取会话消息，并标记为已读 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// The unread count is cleared each time the screen is shown or a send succeeds.
		conversation.resetUnsetMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		if (messages.size() > 0) {
			// Jumps to the newest message, which is last in the list.
			listView.setSelection(messages.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.btn_send:
			sendText(et_message.getText().toString());
			break;
		case R.id.btn_more:
			// Toggles the love button between visible and gone.
			btn_love.setVisibility(btn_love.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_love:
			showLove();
			break;
		default:
			break;
		}
	}

	/** 取得自己的爱佑币后显示数字键盘，向对方（好友或群）奉献爱佑币 */
	private void showLove() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		new HttpVolleyRequest<BaseData>(this).HttpVolleyRequestPost(Urls.MY_COIN, param, BaseData.class, null, new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				GridViewAdapter adapter = new GridViewAdapter(ChatActivity.this, (PasteEditText) et_message, toChatUsername, love,
						chatType == CHATTYPE_GROUP ? 0 : 1, response.data.coin.coin);
				adapter.setIt(btn_send, btn_more);
				gv.setAdapter(adapter);
				// Clears the input, hides the love button and shows the keypad panel in its place.
				et_message.setText("");
				btn_love.setVisibility(View.GONE);
				love.setVisibility(View.VISIBLE);
			}
		}, null);
	}

	private void sendText(String content) {
		// Whitespace-only text is refused with a toast, but a non-blank message is sent untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			// Messages default to single chat; only groups set the chat type.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The receipt is the user id or group id taken from the intent.
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Views are changed only through runOnUiThread, so the thread that delivers the
				// callback does not matter.
				runOnUiThread(new Runnable() {
					public void run() {
						et_message.setText("");
						// After a send the input is cleared, btn_more is shown again and the list
						// is reloaded to include the new message.
						btn_more.setVisibility(View.VISIBLE);
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败: " + error, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}

	/**
	 * Three row types keep convert views from sent, received and received-file rows apart. A
	 * message counts as sent when its sender equals the SDK's current user; otherwise it is a
	 * received file message or a plain received one.
	 */
	class MessageAdapter extends BaseAdapter {

		private static final int TYPE_RECEIVED = 0;
		private static final int TYPE_SENT = 1;
		private static final int TYPE_RECEIVED_FILE = 2;

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// A null sender counts as received.
			String from = messages.get(position).getFrom();
			if (from != null && from.equals(EMChatManager.getInstance().getCurrentUser())) {
				return TYPE_SENT;
			}
			// Only received messages are checked for FILE; a sent file uses the sent text row.
			if (messages.get(position).getType() == EMMessage.Type.FILE) {
				return TYPE_RECEIVED_FILE;
			}
			return TYPE_RECEIVED;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			if (getItemViewType(position) == TYPE_RECEIVED_FILE) {
				return getFileView(message, convertView);
			}
			boolean sent = getItemViewType(position) == TYPE_SENT;
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, sent ? R.layout.row_sent_message : R.layout.row_received_message, null);
			}
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			// Bodies that are not text show empty text.
			if (message.getBody() instanceof TextMessageBody) {
				content.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				content.setText("");
			}
			// Only received rows have the sender's id view.
			if (!sent) {
				TextView userid = (TextView) convertView.findViewById(R.id.tv_userid);
				userid.setText(message.getFrom());
			}
			return convertView;
		}

		/** 收到的文件：显示文件名，点击下载并打开 */
		private View getFileView(EMMessage message, View convertView) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.row_received_file, null);
			}
			// TYPE_RECEIVED_FILE is returned only for FILE messages, whose body this cast expects.
			final FileMessageBody body = (FileMessageBody) message.getBody();
			((TextView) convertView.findViewById(R.id.tv_userid)).setText(message.getFrom());
			((TextView) convertView.findViewById(R.id.tv_file_name)).setText(body.getFileName());
			// The listener is replaced on each bind, so a reused row opens the message it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the message body as the msgbody extra.
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class).putExtra("msgbody", body));
				}
			});
			return convertView;
		}
	}
}
