/*
 * Grants coins from a group's balance to its members: the balance comes from the "coin" extra, the
 * amount typed by the user is validated against it, and groupId plus the amount are posted via
 * Volley. The only feedback from the server is a toast on status "0".
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.Logger;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

/**
 * Description: 福利日
 */
public class WelfareDayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backIB;
	private TextView titleCenter;
	private TextView coin;
	private EditText num;
	private TextView commit;
	/**
	 * Stays null when the extra is absent, which leaves the layout's own text in the balance view.
	 */
	private String coinNum = null;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_welfareday);
		try {
			groupId = getIntent().getStringExtra("groupId");
			coinNum = getIntent().getStringExtra("coin");
		} catch (Exception e) {

			Logger.e("WelfareDayActivity--40", "空指针");
		}
		initView();
	}

	private void initView() {
		backIB = (ImageView) findViewById(R.id.ibt_top_back);
		titleCenter = (TextView) findViewById(R.id.tv_center);
		coin = (TextView) findViewById(R.id.coinnum);
		num = (EditText) findViewById(R.id.coineveryone);
		commit = (TextView) findViewById(R.id.ac_welfareday_commit);
		backIB.setVisibility(View.VISIBLE);
		titleCenter.setVisibility(View.VISIBLE);
		backIB.setImageResource(R.mipmap.ic_back);
		backIB.setOnClickListener(this);
		commit.setOnClickListener(this);
		if (coinNum != null) {
			coin.setText(coinNum);
		}
		titleCenter.setText(R.string.welfareday);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.ac_welfareday_commit:
			try {
				// Both values are parsed as ints, and empty or non-numeric text throws into the
				// catch below. With a balance of 50, for example, an input of 60 reports too few
				// coins, 0 asks for more than zero, and 20 sends the request.
				if (Integer.parseInt(num.getText().toString()) > Integer
						.parseInt(coin.getText().toString())) {
					Toast.makeText(this, "群爱佑币不足", Toast.LENGTH_SHORT).show();
				} else {
					if (Integer.parseInt(num.getText().toString()) > 0) {
						initData();
					} else {
						Toast.makeText(this, "发放数要大于0", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				Toast.makeText(this, "爱佑币输入有误", Toast.LENGTH_SHORT).show();

			}
			break;

		}
	}

	/**
	 * 
	 * Description : 福利日发放
	 */
	private void initData() {

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("groupId", groupId);
		// The same text that passed validation is sent as the amount.
		param.put("coin", num.getText().toString());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);

		request.HttpVolleyRequestPost(Urls.COMMUNICATE_GROUP_SENDMONEY,
				param, BaseData.class, CommunicateGroupInfo.class,
				successListener(), null);

	}

	private Response.Listener<BaseData> successListener() {

		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				if (response.status.equals("0")) {
					Toast.makeText(WelfareDayActivity.this, "发放成功", Toast.LENGTH_SHORT).show();

				}

			}
		};
	}
}
