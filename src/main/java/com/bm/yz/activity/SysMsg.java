/*
 * Lists system messages passed in through the system string-list extra and resets the unread count
 * of the admin conversation. Each entry holds text and a millisecond timestamp joined by '#'. The
 * adapter shows the entries newest first by reading the list from its end.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.utils.ViewHolder;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SysMsg extends BaseActivity implements View.OnClickListener {

	private ImageView sysmsg_back;
	private TextView sysmsg_title;
	private ListView sysmsg_lv;
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sysmsg);
		// If reading the extra throws, the empty list from the field initializer is kept.
		try {
			list = getIntent().getStringArrayListExtra("system");

		} catch (Exception e) {
		}

		initView();
	}

	private EMConversation conversation;

	private void initView() {
		sysmsg_back = (ImageView) findViewById(R.id.ibt_top_back);
		sysmsg_title = (TextView) findViewById(R.id.tv_center);
		sysmsg_lv = (ListView) findViewById(R.id.sysmsg_list);
		sysmsg_back.setVisibility(View.VISIBLE);
		sysmsg_title.setVisibility(View.VISIBLE);
		sysmsg_back.setImageResource(R.mipmap.ic_back);
		sysmsg_title.setText("系统消息");
		sysmsg_back.setOnClickListener(this);
		sysmsg_lv.setAdapter(new ListAdapter(this, list));

		// Resetting here clears the admin conversation's unread count as soon as the screen opens.
		conversation = EMChatManager.getInstance().getConversation("admin");
		conversation.resetUnsetMsgCount();

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class ListAdapter extends BaseAdapter {

		private List<String> list_msg;
		private Context context;
		private LayoutInflater inflater;

		public ListAdapter(Context context, List<String> list_msg) {
			this.list_msg = list_msg;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_msg.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.msg, null);
			}

			TextView content = ViewHolder
					.get(convertView, R.id.msg_content);
			TextView time = ViewHolder.get(convertView, R.id.sys_time);

			// A new formatter is built for each row, and it formats to minute precision.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// 最新消息排在最前，每条格式为 "内容#毫秒时间戳"
				String[] parts = list_msg.get(list_msg.size() - position - 1)
						.split("#");
				// parts[1] is parsed as epoch milliseconds, and the index above is reversed: with
				// three entries, positions 0, 1 and 2 read indexes 2, 1 and 0. An entry without
				// '#' or with a non-numeric time throws, and the catch leaves both views unchanged
				// for that row.
				String text = sf.format(new Date(Long.parseLong(parts[1])));
				time.setText(text);
				content.setText(parts[0]);
			} catch (Exception e) {
			}

			return convertView;
		}

	}

}
