/*
 * Shows the user agreement from an HTML page bundled in the app's assets inside a WebView, under a
 * title bar whose back arrow closes the screen.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;

public class UserAgreement extends BaseActivity {
	private ImageView ibt_top_back;
	private TextView tv_center;
	private WebView wv_user_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.user_agreement);
		initTitle();
		wv_user_agreement = (WebView) findViewById(R.id.wv_user_agreement);

		wv_user_agreement.loadUrl("file:///android_asset/file.htm");
		

	}

	private void initTitle() {
		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText("用户协议");
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		ibt_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
