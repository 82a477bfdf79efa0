/*
 * Shows a small add-friend screen for the user passed as the "item" intent extra and sends a
 * contact request through the Easemob chat SDK. The screen is filled with the target's avatar and
 * name and a default greeting built from the current user's name or nickname. Sending first
 * rejects adding yourself or someone already in the contact list. It then calls addContact on a
 * background thread and reports the result on the UI thread before closing.
 */
package com.bm.yz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.utils.ScheduleUtils;
import com.easemob.chat.EMContactManager;

public class FriendAddPopActivity extends Activity implements View.OnClickListener {
	private ImageView head;
	private TextView nameTv;
	private EditText infoTv;
	private TextView sendTv;

	/**
	 * Target user read from the intent; onCreate finishes early when it is null, so later code can
	 * dereference it.
	 */
	private UserInfo item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.pop_add_friend);
		initData();
		// Returning before initView keeps the null item from being read by the view setup.
		if (item == null) {
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		head = (ImageView) findViewById(R.id.img);
		nameTv = (TextView) findViewById(R.id.name);
		infoTv = (EditText) findViewById(R.id.info);
		sendTv = (TextView) findViewById(R.id.send);
		sendTv.setOnClickListener(this);

		if (!TextUtils.isEmpty(item.head)) {
			YzApplication.getInstance().setDelfaltNetworkImage(item.head, head);
		}

		// Prefers the target's name and falls back to the nickname when the name is empty.
		if (!TextUtils.isEmpty(item.name)) {
			nameTv.setText(getResources().getString(R.string.jia) + " "
					+ item.name + " "
					+ getResources().getString(R.string.weihaoyou));
		} else {
			nameTv.setText(getResources().getString(R.string.jia) + " "
					+ item.nickname + " "
					+ getResources().getString(R.string.weihaoyou));
		}

		// The greeting uses the current user's stored name, or the stored nickname when the name
		// is empty.
		if (TextUtils
				.isEmpty(SharedPreferencesUtils.getInstance().getName())) {
			infoTv.setText(getResources().getString(R.string.woshi)
					+ " "
					+ SharedPreferencesUtils.getInstance().getNick()
					+ getResources().getString(R.string.xiangjianiweihaoyou));

		} else {
			infoTv.setText(getResources().getString(R.string.woshi)
					+ " "
					+ SharedPreferencesUtils.getInstance().getName()
					+ getResources().getString(R.string.xiangjianiweihaoyou));
		}

	}

	private void initData() {
		item = (UserInfo) getIntent().getSerializableExtra("item");
		if (item == null) {
			Toast.makeText(this, "此处报空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only sendTv has this listener, so every click is a send.
	 */
	@Override
	public void onClick(View v) {
		// 添加好友
		final String username = YzApplication.getInstance()
				.installEasemobName(item.id);
		// The target id is turned into a chat username and compared with your own, so you cannot
		// add yourself.
		if (YzApplication.getInstance().getUserName().equals(username)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					"不能添加自己"));
			finish();
			return;
		}

		// 易聊系统内好友列表中若未包含该好友则进行添加
		if (YzApplication.getInstance().getContactList()
				.containsKey(username)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					"你已经申请过了"));
			return;
		}

		ScheduleUtils.getInstance().initDialog(this, "正在提交...");
		// addContact runs off the UI thread. Both outcomes go back through runOnUiThread to
		// dismiss the progress dialog, show a toast and close the screen.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addContact(username,
							infoTv.getText().toString());

					runOnUiThread(new Runnable() {
						public void run() {
							ScheduleUtils.getInstance().dismiss();
							Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证",
									Toast.LENGTH_LONG).show();
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							ScheduleUtils.getInstance().dismiss();
							Toast.makeText(getApplicationContext(),
									"请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}).start();

	}
}
