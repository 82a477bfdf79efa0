/*
 * Settings screen for chat message alerts, with one toggle for notifications overall and two for
 * vibration and sound. Each toggle writes its flag into the chatOptions object, hands that object
 * back to EMChatManager and stores the same flag through PreferenceUtils, so the chat library and
 * the app preferences change together. At the end of initView the current options are read to set
 * the toggles and the row visibility. The vibration and sound rows are visible only while
 * notifications are on.
 */
package com.bm.yz.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.utils.PreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import togglebutton.ToggleButton;

/**
 * 消息提醒设置
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView groupSet_back;
	private TextView groupSet_title;

	private ToggleButton msgset, notifyset, soundset;
	private EMChatOptions chatOptions;
	private Context context;

	private RelativeLayout groupSet_msg, groupSet_detail, groupSet_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);// 加入到队列中.
		context = this;
		setContentView(R.layout.ac_group_setting);
		initView();
	}

	private void initView() {
		groupSet_back = (ImageView) findViewById(R.id.ibt_top_back);
		groupSet_title = (TextView) findViewById(R.id.tv_center);
		groupSet_back.setVisibility(View.VISIBLE);
		groupSet_title.setVisibility(View.VISIBLE);
		groupSet_back.setImageResource(R.mipmap.ic_back);
		groupSet_back.setOnClickListener(this);
		groupSet_title.setText(R.string.msg_setting);

		groupSet_msg=(RelativeLayout) findViewById(R.id.ac_group_set_msg);
		groupSet_detail = (RelativeLayout) findViewById(R.id.ac_group_set_detail);
		groupSet_voice=(RelativeLayout) findViewById(R.id.ac_group_set_voice);

		msgset = (ToggleButton) findViewById(R.id.msg_setting);
		notifyset = (ToggleButton) findViewById(R.id.notify_setting);
		soundset = (ToggleButton) findViewById(R.id.sound_setting);



		// Turning notifications off only hides the vibration and sound rows with INVISIBLE, which
		// keeps their space; their own flags stay as they were.
		msgset.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					chatOptions.setNotificationEnable(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(context).setSettingMsgNotification(true);
					groupSet_detail.setVisibility(View.VISIBLE);
					groupSet_voice.setVisibility(View.VISIBLE);
				} else {
					chatOptions.setNotificationEnable(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(context).setSettingMsgNotification(false);
					groupSet_detail.setVisibility(View.INVISIBLE);
					groupSet_voice.setVisibility(View.INVISIBLE);
				}
			}
		});
		// The notify_setting toggle controls vibration, not the general notification flag.
		notifyset.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					chatOptions.setNoticedByVibrate(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(context).setSettingMsgVibrate(true);
				} else {
					chatOptions.setNoticedByVibrate(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(context).setSettingMsgVibrate(false);
				}
			}
		});
		soundset.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					chatOptions.setNoticeBySound(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(context).setSettingMsgSound(true);
				} else {
					chatOptions.setNoticeBySound(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(context).setSettingMsgSound(false);
				}
			}
		});



		// The listeners read the chatOptions field each time they run, so they act on the object
		// fetched here.
		chatOptions = EMChatManager.getInstance().getChatOptions();
		if (chatOptions.getNotificationEnable()) {
			msgset.setToggleOn();
			// groupSet_msg is made visible only in this branch; otherwise it keeps the visibility
			// set in the layout.
			groupSet_msg.setVisibility(View.VISIBLE);
			groupSet_detail.setVisibility(View.VISIBLE);
			groupSet_voice.setVisibility(View.VISIBLE);
			// The sound and vibration toggles follow the stored options only while notifications
			// are enabled.
			if (chatOptions.getNoticedBySound()) {
				soundset.setToggleOn();
			} else {
				soundset.setToggleOff();
			}
			if (chatOptions.getNoticedByVibrate()) {
				notifyset.setToggleOn();
			} else {
				notifyset.setToggleOff();
			}
		} else {
			// With notifications off, all three toggles show off even if the sound or vibrate
			// options are still set.
			groupSet_detail.setVisibility(View.INVISIBLE);
			groupSet_voice.setVisibility(View.INVISIBLE);
			msgset.setToggleOff();
			notifyset.setToggleOff();
			soundset.setToggleOff();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;

		default:
			break;
		}
	}

}
