/*
 * Shows a group profile and drives one action button, exitTv, whose role depends on the launch
 * extras. With isJoin it asks to join through the EMGroupManager chat SDK. With isgroupinfo it
 * uses the serialized groupinfo from the caller and works out isStu. Otherwise it loads the detail
 * from the server, and isStu stays false. For a user with isStu, the button dismisses the group,
 * or saves the group message while the message field has focus; other users get an exit action.
 * Dismiss and exit first POST to the server and then update the chat SDK, while SDK calls run on
 * background threads and post their results back through runOnUiThread.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DialogUtils;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;

/**
 * 群资料
 *
 */
public class GroupInfoPopActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Set by joinGroup's background thread from the server copy of the group, and read only
	 * afterwards on the UI thread.
	 */
	private EMGroup group;
	private String groupId;
	private TextView grouppoplove;
	private TextView groupnameTv, cityTv, qqTv, numTv, myfriendnumTv, stuname,
			stusign, group_signtv, exitTv;
	private Boolean isJoin;
	private EditText group_signet;
	private ImageView grouphead,stuhead;
	/**
	 * True only while group_signet has focus. It turns the button into a save action for a user
	 * with isStu.
	 */
	private boolean isenable;
	private CommunicateGroupInfo groupinfo;
	private Boolean isgroupinfo = false;
	/**
	 * Set only in initData when isgroupinfo is true. On the loadData path it stays false, so the
	 * button leads to the exit endpoint.
	 */
	private Boolean isStu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.pop_group_info);
		// initData must run before initView, which branches on isJoin, isgroupinfo and isStu.
		initData();
		initView();
		// With isgroupinfo the passed object already holds the data, so no request is made.
		if (!isgroupinfo) {
			loadData();
		} else {

			initViewData();
		}

	}

	private void initView() {
		grouphead = (ImageView) findViewById(R.id.grouphead);
		stuhead = (ImageView) findViewById(R.id.stuhead);
		grouphead.setImageResource(R.mipmap.default_avatar);
		stuhead.setImageResource(R.mipmap.default_avatar);
		grouppoplove = (TextView) findViewById(R.id.pop_group_love);
		groupnameTv = (TextView) findViewById(R.id.name);
		cityTv = (TextView) findViewById(R.id.add);
		qqTv = (TextView) findViewById(R.id.qq);
		numTv = (TextView) findViewById(R.id.num);
		myfriendnumTv = (TextView) findViewById(R.id.myfriend);
		stuname = (TextView) findViewById(R.id.ownername);
		stusign = (TextView) findViewById(R.id.stuword);
		group_signet = (EditText) findViewById(R.id.groupmessage);
		group_signtv = (TextView) findViewById(R.id.groupmessage1);
		exitTv = (TextView) findViewById(R.id.exit);
		// isJoin takes priority: the button reads join and the message is read-only. When neither
		// flag is set, the button keeps the layout's text.
		if (isJoin) {
			exitTv.setText(R.string.join);
			group_signtv.setVisibility(View.VISIBLE);
			group_signet.setVisibility(View.GONE);
		} else if (isgroupinfo) {
			if (isStu) {
				exitTv.setText(R.string.dismiss_group);
				group_signet.setVisibility(View.VISIBLE);
				group_signtv.setVisibility(View.GONE);
				group_signet
						.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// Focus toggles the button between save and dismiss, together with
								// isenable, so onClick knows which action to run.
								if (hasFocus) {
									isenable = true;
									exitTv.setText(R.string.save);
								} else {
									isenable = false;
									exitTv.setText(R.string.dismiss_group);
								}
							}
						});
			} else {
				group_signtv.setVisibility(View.VISIBLE);
				group_signet.setVisibility(View.GONE);
				exitTv.setText(R.string.exit_group);
			}
		}
		exitTv.setOnClickListener(this);
	}

	private void initData() {
		isJoin = getIntent().getBooleanExtra("isJoin", false);
		groupId = getIntent().getStringExtra("groupId");
		isgroupinfo = getIntent().getBooleanExtra("isgroupinfo", false);
		if (isgroupinfo) {
			groupinfo = (CommunicateGroupInfo) getIntent()
					.getSerializableExtra("groupinfo");
			// Case-insensitive comparison with the stored user id. This throws if the groupinfo
			// extra is missing.
			isStu = groupinfo.stuUserId.equalsIgnoreCase(SharedPreferencesUtils
					.getInstance().getUserId());
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		param.put("groupId", groupId);
		// Closed in successListener once the response arrives.
		ScheduleUtils.getInstance().initDialog(GroupInfoPopActivity.this,
				"正在提交...");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_DETAIL, param,
				BaseData.class, CommunicateGroupInfo.class, successListener(),
				null);
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				// If data or groupinfo is missing, the views keep their default avatars and layout
				// text.
				if (response.data != null && response.data.groupinfo != null) {
					groupinfo = response.data.groupinfo;
					initViewData();
				}
			}
		};
	}

	/**
	 * 加入聊天组
	 */
	public void joinGroup() {

		new Thread(new Runnable() {
			public void run() {
				try {
					// 需异步处理
					// 需要申请加入群的ID
					group = EMGroupManager.getInstance().getGroupFromServer(
							groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							// 检测用户是否已是成员
							if (group.getMembers().contains(
									EMChatManager.getInstance()
											.getCurrentUser())) {
								Toast.makeText(GroupInfoPopActivity.this,
										"您已是该群成员！", Toast.LENGTH_SHORT).show();
								GroupInfoPopActivity.this.finish();

							} else {
								ScheduleUtils.getInstance().initDialog(
										GroupInfoPopActivity.this, "正在提交...");

								// 已知群组的ID groupId
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											// A second worker thread sends the join request with a
											// fixed reason text. On success the screen shows a
											// toast and finishes.
											EMGroupManager.getInstance()
													.applyJoinToGroup(groupId,
															"求加入");
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													DialogUtils
															.cancleProgressDialog();
													Toast.makeText(GroupInfoPopActivity.this,
															"发送请求成功，等待群主同意",
															Toast.LENGTH_SHORT)
															.show();
													GroupInfoPopActivity.this
															.finish();
												}
											});

										} catch (final EaseMobException e) {
											e.printStackTrace();
											// A failed join request shows the SDK message and also
											// closes the screen.
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													DialogUtils
															.cancleProgressDialog();
													Toast.makeText(GroupInfoPopActivity.this,
															"加入群聊失败："
																	+ e.getMessage(),
															Toast.LENGTH_SHORT)
															.show();
													GroupInfoPopActivity.this
															.finish();
												}
											});
										}
									}
								}).start();
							}
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					// When the group cannot be fetched, only a long toast is shown and the screen
					// stays open.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(GroupInfoPopActivity.this,
									"获取群聊信息失败: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});

				}
			}
		}).start();
	}

	private void groupHeadle() {
		HashMap<String, String> param = new HashMap<String, String>();
		String url;
		// isStu picks the endpoint: dismissal sends only groupId, while leaving also sends the
		// current user id.
		if (isStu) {// 解散群组
			url = Urls.COMMUNICATE_GROUP_DELETE;
		} else {// 退出群组
			url = Urls.COMMUNICATE_GROUP_DELETE_MENMBER;
			param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		}
		param.put("groupId", groupId);
		ScheduleUtils.getInstance().initDialog(GroupInfoPopActivity.this,
				"正在提交...");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		// No item class is given because only the presence of response.data is checked.
		request.HttpVolleyRequestPost(url, param, BaseData.class, null,
				successListener_exit(), null);
	}

	private Response.Listener<BaseData> successListener_exit() {
		return new Response.Listener<BaseData>() {
			@SuppressLint("ShowToast")
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				// A response without data only closes the dialog; the screen stays and the SDK is
				// not touched.
				if (response.data != null) {
					if (isStu) {
						//解散群组
						EMChatManager.getInstance().deleteConversation(groupId);
						Toast.makeText(GroupInfoPopActivity.this,
								"您已成功解散该群", Toast.LENGTH_SHORT).show();
					} else {
						//退出群组
						new Thread(new Runnable() {
							public void run() {
								try {
									EMGroupManager.getInstance()
											.exitFromGroup(groupId);
									runOnUiThread(new Runnable() {
										public void run() {
											//退出成功
											Toast.makeText(getApplicationContext(),
													"您已成功退出该群", Toast.LENGTH_SHORT).show();
										}
									});
								} catch (EaseMobException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// The activity finishes for both dismissal and exit, without waiting for the
					// SDK exit thread.
					GroupInfoPopActivity.this.finish();
				}
			}
		};
	}

	private void initViewData() {
		YzApplication.getInstance().setDelfaltNetworkImage(groupinfo.head,
				grouphead);

		YzApplication.getInstance().setDelfaltNetworkImage(groupinfo.stuHead,
				stuhead);
		groupnameTv.setText(groupinfo.name + "/" + groupinfo.groupTypeName);
		// The city line is blank only when both names are null; otherwise the province and city
		// are joined in that order.
		if (groupinfo.cityName == null && groupinfo.provinceName == null) {
			cityTv.setText("");
		} else {
			cityTv.setText(groupinfo.provinceName + groupinfo.cityName);
		}
		qqTv.setText("群号:" + groupinfo.id);
		numTv.setText(groupinfo.peopleNumber + "人");
		myfriendnumTv.setText(groupinfo.friendNumber +getResources().getString(R.string.group_my_friend_num) );
		// stuName is preferred, and stuNickname is shown when stuName is null or empty.
		if (TextUtils.isEmpty(groupinfo.stuName)) {
			stuname.setText(groupinfo.stuNickname);
		} else {
			stuname.setText(groupinfo.stuName);
		}
		grouppoplove.setText(groupinfo.coin);
		stusign.setText(groupinfo.stuWord == null ? "" : groupinfo.stuWord.trim());
		// Both message views get the same text; initView has made only one of them visible.
		group_signet.setText(groupinfo.message);
		group_signtv.setText(groupinfo.message);
		
		stuhead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the profile of the user in stuUserId.
				startActivity(new Intent(GroupInfoPopActivity.this,PersonalInfoActivity.class).putExtra("userId", groupinfo.stuUserId));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			if (isJoin) {
				joinGroup();
				
			} else {
				// Saving needs both isStu and focus in the message field; every other non-join tap
				// opens a confirmation dialog first.
				if (isStu && isenable) {
					saveGroupSign();
				} else {
					final DigUtils ad = new DigUtils(GroupInfoPopActivity.this);
					if (isStu) {
						ad.setTitle(R.string.is_dismiss_group);
					} else {
						ad.setTitle(R.string.is_exit_group);
					}
					ad.setPositiveButton(getResources().getString(R.string.setting_ok), new OnClickListener() {

						@Override
						public void onClick(View v) {
							ad.dismiss();
							// Only the positive button sends the dismiss or exit request; the
							// negative button just closes the dialog.
							groupHeadle();

						}
					});
					ad.setNegativeButton(getResources().getString(R.string.setting_cancel), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					});
				}

			}
			break;

		default:
			break;
		}

	}

	private void saveGroupSign() {
		// An empty message shows a toast and sends no request.
		if (TextUtils.isEmpty(group_signet.getText().toString())) {
			Toast.makeText(GroupInfoPopActivity.this, "请输入内容", Toast.LENGTH_SHORT)
					.show();
		} else {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("groupId", groupId);
			// The edited message is sent under the key msg, together with the group id.
			param.put("msg", group_signet.getText().toString());
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
					this);
			request.HttpVolleyRequestPost(Urls.UPDATA_GROUPSIGN, param,
					BaseData.class, null, successListener_sign(), null);
		}
	}

	private Response.Listener<BaseData> successListener_sign() {
		return new Response.Listener<BaseData>() {
			public void onResponse(BaseData arg0) {
				// Any response counts as success here: the toast is shown and the screen closes
				// without checking data.
				Toast.makeText(GroupInfoPopActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				GroupInfoPopActivity.this.finish();
			}
		};
	}
}
