/*
 * Shows the bundled help.html asset in a WebView under a title bar whose back button closes the
 * screen. The title depends on the "flag" extra: "1" shows the help string, and any other value or
 * no extra shows the user_set string.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ibt_top_back;
	private TextView tv_top_content;
	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);// 加入到队列中.
		setContentView(R.layout.ac_help);
		tv_top_content = (TextView) findViewById(R.id.tv_center);
		wv_content = (WebView) findViewById(R.id.wv_content);
		wv_content.loadUrl("file:///android_asset/help.html");
		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		ibt_top_back.setOnClickListener(this);
		// Calling equals on the literal makes a missing extra count as not "1" instead of failing.
		if ("1".equals(getIntent().getStringExtra("flag"))) {
			tv_top_content.setText(R.string.help);
		} else
			tv_top_content.setText(R.string.user_set);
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
