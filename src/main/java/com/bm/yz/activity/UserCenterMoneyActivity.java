/*
 * Shows the current user's coin balance, fetched from MY_COIN on every onResume so it is current
 * each time the screen comes back into view. The title bar's right-hand text opens the recharge
 * history. The recharge button opens a DigUtils dialog. The back arrow closes the screen.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.Coin;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

/**
 * 个人中心—二级界面—我的爱佑币
 * */
public class UserCenterMoneyActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView money_back;
	private TextView money_title;
	private TextView money_coin;
	private TextView money_add;
	private TextView money_commit;
	private TextView money_go;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.user_center_love);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is loaded here rather than in onCreate so it is fetched again after
		// returning from the recharge history or any other activity.
		initData();
	}

	private void initView() {
		money_back = (ImageView) findViewById(R.id.ibt_top_back);
		money_title = (TextView) findViewById(R.id.tv_center);
		money_coin = (TextView) findViewById(R.id.center_love_count);
		money_add = (TextView) findViewById(R.id.user_center_love_set);
		money_commit = (TextView) findViewById(R.id.user_center_love_commit);
		money_go = (TextView) findViewById(R.id.tv_right);
		money_go.setVisibility(View.VISIBLE);
		money_go.setText("充值记录");
		money_go.setOnClickListener(this);
		money_back.setVisibility(View.VISIBLE);
		money_back.setImageResource(R.mipmap.ic_back);
		money_back.setOnClickListener(this);
		money_title.setText("我的爱佑币");
		money_add.setOnClickListener(this);
		money_commit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			
			break;
		case R.id.tv_right:
			startActivity(new Intent(this, RechargeHistoryActivity.class));
			break;
		case R.id.user_center_love_set:
			showMach();
			break;
		}
	}

	/** 充值 */
	private void showMach() {
		// Constructing DigUtils is the whole action, and the instance is not kept.
		new DigUtils(UserCenterMoneyActivity.this, 2);
	}

	private void initData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.MY_COIN,
				param, BaseData.class, Coin.class, successListener(), null);
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The coin field of the response's coin object is shown as it comes.
				money_coin.setText(response.data.coin.coin);
			}
		};
	}
}
