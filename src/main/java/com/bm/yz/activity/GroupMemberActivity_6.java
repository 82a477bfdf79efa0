/*
 * Shows the members of one discussion group in a list. onCreate reads the group id from the "id"
 * extra. initView sets up the title bar, binds a ContactListAdapter to mMembersList, opens a
 * loading dialog and posts the id to the group-members endpoint. The success listener refills that
 * same list and closes the dialog.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.adapter.ContactListAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讨论组群成员
 */
public class GroupMemberActivity_6 extends BaseActivity {


	private ImageView ibt_top_back;
	private TextView tv_center;
	private ListView listview;
	private ContactListAdapter adapter;
	/**
	 * The adapter holds a reference to this list, so responses must change it in place (clear and
	 * addAll) rather than assign a new list.
	 */
	private List<UserInfo> mMembersList = new ArrayList<>();
	private String groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_groupmember_6);
		groupid = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText("群成员");
		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		ibt_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listview = (ListView) findViewById(R.id.listview);

		adapter = new ContactListAdapter(this, mMembersList);
		listview.setAdapter(adapter);
		
		// The loading dialog opened here is closed only in the success listener.
		ScheduleUtils.getInstance().initDialog(this, "正在加载...");
		loadGroupMembers();
	}

	// 获取讨论组成员
	private void loadGroupMembers() {
		HashMap<String, String> param = new HashMap<>();
		param.put("groupId", groupid);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this);
		request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_MEMBERS, param,
				BaseData.class, UserInfo.class, successListener_ber(), null);
	}

	private Response.Listener<BaseData> successListener_ber() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The list is cleared even when the response carries no data, but the adapter is
				// notified only when new rows are added.
				mMembersList.clear();
				if (null != response.data && null != response.data.list) {
					mMembersList.addAll(response.data.list);
					adapter.notifyDataSetChanged();
				}
				ScheduleUtils.getInstance().dismiss();
			}
		};
	}

}
