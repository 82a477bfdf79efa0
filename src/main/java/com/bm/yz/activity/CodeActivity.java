/*
 * Shows a QR code image for a person, a campaign or a group, chosen by the int extra "type" (0, 1
 * or 2), together with the string extra "ID". onCreate reads both extras first, because initTitle
 * picks the title and GetData picks both the URL and the parameter key from type. The success
 * listener loads the returned qrCode address into code_pic. Any other type value gets the generic
 * title and sends no request.
 */
package com.bm.yz.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.constant.Urls;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 二维码界面
 */
public class CodeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Selects the title, the request URL and the parameter key. It is 0 when the extra is absent.
	 */
	private int type;
	private TextView tv_center;
	private ImageView ibt_top_back;
	private ImageView code_pic;
	private String id;
	private int ss = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_code);
		type = getIntent().getIntExtra("type", 0);
		try {
			id = getIntent().getStringExtra("ID");
		} catch (Exception e) {

		}

		initTitle();
		initView();

		// A type outside 0–2 matches no case, so no request is made and the image stays empty.
		switch (type) {
		case 0:
			GetData(Urls.GET_MY_CODE, id);
			break;
		case 1:
			GetData(Urls.GET_CAM_CODE, id);
			break;
		case 2:
			GetData(Urls.GET_QUN_CODE, id);
			break;
		}

	}

	private void initTitle() {
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText("二维码");
		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		ibt_top_back.setOnClickListener(this);
		// Replaces the generic title set above with one for the selected kind of code.
		switch (type) {
		case 0:
			tv_center.setText("个人二维码");
			break;
		case 1:
			tv_center.setText("活动二维码");
			break;
		case 2:
			tv_center.setText("群二维码");
			break;
		default:
			tv_center.setText("二维码");
			break;
		}
	}

	private void initView() {
		code_pic = (ImageView) findViewById(R.id.code_pic);
	}

	private void GetData(String url, String id) {
		HashMap<String, String> param = new HashMap<String, String>();
		// The key follows the same type as the URL. For example, type 1 posts activityId=id to the
		// campaign code URL.
		switch (type) {
		case 0:
			param.put("userId", id);
			break;
		case 1:
			param.put("activityId", id);
			break;
		case 2:
			param.put("groupId", id);
			break;
		}

		@SuppressWarnings("rawtypes")
		Iterator iter = param.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
		}
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// Null is passed in place of an item class because the reply carries a single object in
		// data.data rather than a list.
		request.HttpVolleyRequestPost(url, param, BaseData.class, null, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			@SuppressLint("CommitPrefEdits")
			public void onResponse(BaseData response) {
				// Both levels are checked, so a reply without a qrCode leaves the image view
				// unchanged.
				if (response.data.data != null && response.data.data.qrCode != null) {
					YzApplication.getInstance().setDelfaltNetworkImage(response.data.data.qrCode, code_pic);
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
		default:
			break;
		}
	}
}
