/*
 * Lets the user pick a province from a three-column grid filled by a province-list request. The
 * list field is handed to GridAdapter, and the response listener refills it and refreshes the
 * grid. When a result arrives with request code 1003, the stored province id and address are added
 * to the returned Intent along with the city id. That Intent is sent back with result code 3 and
 * the screen closes.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.adapter.GridAdapter;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.ListString;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择省市
 */
public class SelectProinceActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ibt_top_back;
	private TextView tv_center;
	private GridView ucGv;
	private GridAdapter adapter;
	private List<ListString> list = new ArrayList<ListString>();
	private int from;
	private String city = "";
	private String cityId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.user_choiceindustry);
		initView();
		// 数据加载
		initData();
	}

	private void initView() {
		// This is -1 when the caller passed no from extra, and it is handed on to GridAdapter.
		from = getIntent().getIntExtra("from", -1);
		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		tv_center = (TextView) findViewById(R.id.tv_center);
		ucGv = (GridView) findViewById(R.id.uc_gv);

		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		tv_center.setText("选择省份");
		ucGv.setNumColumns(3);
		ibt_top_back.setOnClickListener(this);
		// The adapter receives this same list object along with this activity's Intent and back
		// button.
		adapter = new GridAdapter(SelectProinceActivity.this, from, list,
				getIntent(), ibt_top_back);
		ucGv.setAdapter(adapter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// When data is null the inner catch logs, the first putExtra then throws and the outer
		// catch logs, so the screen stays open without setting a result.
		case 1003:
			try {
				Logger.e("selectProinceActivity--65", "回调来此");
				try {
					city = data.getStringExtra("city");
					cityId = data.getStringExtra("cityId");
				} catch (Exception e) {
					Logger.e("selectProinceActivity--73", "回调来此");
				}

				// 回调获得城市ID
				// 回调获得省、市信息
				data.putExtra("shengId", SharedPreferencesUtils.getInstance()
						.getInfo("proinceId"));
				data.putExtra("cityId", cityId);
				// The address is the stored province address with the chosen city name appended.
				data.putExtra("address", SharedPreferencesUtils.getInstance()
						.getInfo("address") + city);
				setResult(3, data);
				finish();
			} catch (Exception e) {
				Logger.e("selectProinceActivity--76", "报空");
			}

			break;

		default:
			break;
		}
	}

	private void initData() {
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.MY_PROVINCELIST,
				param, BaseData.class, ListString.class, successListener(),
				null);
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The list is cleared and refilled rather than reassigned, keeping the object that
				// was passed to GridAdapter.
				list.clear();
				list.addAll(response.data.list);
				adapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
