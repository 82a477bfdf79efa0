/*
 * Shows a group's menu screen and loads the data its entries need through two chained POST
 * requests. loadData sends the stored user id and the groupId extra. On success, groupinfo is
 * stored, the welfare-day entry is shown only to the user whose id matches stuUserId, and
 * loadGroupMembers fetches the member list into mMemberuserIdList. Click handlers then open
 * sub-screens using that shared state, and most of them refuse to act until groupinfo is set. The
 * progress dialog opened in loadData is closed by the member response or by onPause.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群信息页面
 * 
 */
public class GroupInfoActivity extends BaseActivity implements OnClickListener {
	private TextView noticeTv, memberTv, requestTv, infoTv, settingTv,
			welfaredayTv, group_code;
	private ImageView ginfo_back, welfaredaylineIv;
	private TextView ginfo_title;
	private String groupid;
	/**
	 * Stays null until the detail request succeeds; the notice, request, info, code and
	 * welfare-day handlers all check it before use.
	 */
	private CommunicateGroupInfo groupinfo = null;
	/**
	 * Filled only by the member response, so it is still empty if that request has not returned
	 * when the request screen is opened.
	 */
	private ArrayList<String> mMemberuserIdList = new ArrayList<String>(); // 用来存放群的所有用户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity in the application-wide activity list kept by YzApplication.
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_group_info);
		initView();
		// initView must run first: it reads groupid, which loadData sends, and it binds the views
		// that the response listener changes.
		loadData();
	}

	private void initView() {
		try {
			// getStringExtra returns null when the extra is absent, so groupid can be null here
			// and is then sent as is.
			groupid = getIntent().getStringExtra("groupId");
		} catch (Exception e) {
			Logger.e("GroupInfoActivity--51", "报空");
		}
		ginfo_back = (ImageView) findViewById(R.id.ibt_top_back);
		ginfo_title = (TextView) findViewById(R.id.tv_center);
		ginfo_back.setVisibility(View.VISIBLE);
		ginfo_title.setVisibility(View.VISIBLE);
		ginfo_back.setImageResource(R.mipmap.ic_back);
		ginfo_back.setOnClickListener(this);
		ginfo_title.setText(R.string.group_info);

		noticeTv = (TextView) findViewById(R.id.groupnotice);
		memberTv = (TextView) findViewById(R.id.groupmember);
		requestTv = (TextView) findViewById(R.id.grouprequest);
		infoTv = (TextView) findViewById(R.id.groupinfo);
		group_code = (TextView) findViewById(R.id.group_code);
		settingTv = (TextView) findViewById(R.id.groupsetting);
		welfaredayTv = (TextView) findViewById(R.id.groupwelfareday);
		welfaredaylineIv = (ImageView) findViewById(R.id.welfaredayline);
		noticeTv.setOnClickListener(this);
		memberTv.setOnClickListener(this);
		requestTv.setOnClickListener(this);
		infoTv.setOnClickListener(this);
		group_code.setOnClickListener(this);
		welfaredayTv.setOnClickListener(this);
	}

	private void loadData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		param.put("groupId", groupid);
		// The dialog is dismissed only in successListener_ber or onPause, so a failed or empty
		// detail response leaves it open until the screen pauses.
		ScheduleUtils.getInstance().initDialog(this, "正在提交...");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		// The error listener is null, so a failed request only leaves groupinfo null; the
		// response's data is parsed with CommunicateGroupInfo as its item type.
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_DETAIL, param,
				BaseData.class, CommunicateGroupInfo.class,
				successListener_load(), null);
	}

	private Response.Listener<BaseData> successListener_load() {
		return new Response.Listener<BaseData>() {
			public void onResponse(BaseData response) {
				try {
					// When either check fails, nothing is stored and the member request is never
					// sent.
					if (response.data != null
							&& response.data.groupinfo != null) {
						groupinfo = response.data.groupinfo;
						// Compares stuUserId with the stored user id; a null stuUserId throws, and
						// the catch below swallows it.
						if (groupinfo.stuUserId.equals(SharedPreferencesUtils
								.getInstance().getUserId())) {
							welfaredayTv.setVisibility(View.VISIBLE);
							welfaredaylineIv.setVisibility(View.VISIBLE);
						} else {
							welfaredayTv.setVisibility(View.GONE);
							welfaredaylineIv.setVisibility(View.GONE);
						}
						// Members are requested only after the detail succeeds, so the two
						// requests always run in this order.
						loadGroupMembers();
					}
				} catch (Exception e) {
					// Any exception while handling the response is logged and dropped, leaving the
					// views as they were.
					Logger.e("GroupInfo--129", "null");
				}

			}

		};
	}

	private void loadGroupMembers() {
	
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("groupId", groupid);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_MEMBERS, param, BaseData.class,
				UserInfo.class, successListener_ber(), null);
	}

	private Response.Listener<BaseData> successListener_ber() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// Cleared first so that a repeated response replaces the ids instead of adding to
				// them.
				mMemberuserIdList.clear();
				ScheduleUtils.getInstance().dismiss();
				try {
					if (response.data != null && response.data.list != null) {
						List<UserInfo> mMembersList = new ArrayList<UserInfo>();
						mMembersList.addAll(response.data.list);
						// Copies each member's id in list order; for example, three users in
						// data.list give three ids in mMemberuserIdList.
						for (int i = 0; i < response.data.list.size(); i++) {
							mMemberuserIdList.add(mMembersList.get(i).id);
						}
						mMembersList.clear();
					}
				} catch (Exception e) {
					Logger.e("GroupInfoActivity--163 77", "null");
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.groupnotice:
			if (groupinfo == null) {
				Toast.makeText(GroupInfoActivity.this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
				return;
			}
			Logger.e("notice", groupinfo.notice);
			Intent intent = new Intent(this, GroupNoticePopActivity.class);
			intent.putExtra("notice", groupinfo.notice);
			intent.putExtra("noticeTime", groupinfo.noticeTime);
			intent.putExtra("groupId", groupinfo.id);
			// isStu is true only when the group's stuUserId equals the current user's stored id.
			boolean isStu = false;
			if (groupinfo.stuUserId.equals(SharedPreferencesUtils.getInstance()
					.getUserId())) {
				isStu = true;
			}
			Logger.e("bool", isStu + "");
			intent.putExtra("isStu", isStu);
			startActivity(intent);
			break;
		case R.id.groupmember:
			Intent i = new Intent(GroupInfoActivity.this,
					GroupMemberActivity_6.class);
			// Uses groupid from the launching intent rather than groupinfo, so this entry works
			// before the detail request returns.
			i.putExtra("id", groupid);
			startActivity(i);
			break;
		case R.id.grouprequest:
			if (groupinfo == null) {
				Toast.makeText(GroupInfoActivity.this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The list under this key holds member user ids. The same stuUserId comparison decides
			// the isStu flag passed along.
			startActivity(new Intent(this, GroupRequestMemberActivity.class)
					.putStringArrayListExtra("mMemberNickNameList",
							mMemberuserIdList)
					.putExtra(
							"groupName",
							groupinfo.name)
					.putExtra("groupId", groupinfo.id)
					.putExtra(
							"isStu",
							groupinfo.stuUserId.equals(SharedPreferencesUtils
									.getInstance().getUserId())));
			break;
		case R.id.groupinfo:
			if (groupinfo == null) {
				Toast.makeText(GroupInfoActivity.this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = new Bundle();
			// Passes the loaded object along with isgroupinfo=true, so GroupInfoPopActivity shows
			// it without loading it again.
			bundle.putSerializable("groupinfo", groupinfo);
			startActivity(new Intent(this, GroupInfoPopActivity.class)
					.putExtra("groupId", groupid).putExtras(bundle)
					.putExtra("isgroupinfo", true));
			break;
		case R.id.group_code:
			// Unlike the other entries, a null groupinfo here gives no toast; the tap does
			// nothing.
			if (groupinfo != null)
				startActivity(new Intent(GroupInfoActivity.this,
						CodeActivity.class).putExtra("type", 2).putExtra("ID",
						groupinfo.id));
			break;
		case R.id.groupwelfareday:
			if (groupinfo != null) {
				Intent intt = new Intent(this, WelfareDayActivity.class);
				intt.putExtra("groupId", groupid);
				// Passes the group's coin value to WelfareDayActivity together with the group id.
				intt.putExtra("coin", groupinfo.coin);
				startActivity(intt);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the shared progress dialog whenever the screen leaves the foreground.
		ScheduleUtils.getInstance().dismiss();
	}

}
