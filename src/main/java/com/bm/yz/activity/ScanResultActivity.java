/*
 * Shows the text of a scanned code passed in the scancontent extra. Web addresses load in a
 * WebView and anything else appears as plain text, with only one of the two views visible.
 */
package com.bm.yz.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.utils.Logger;

public class ScanResultActivity extends BaseActivity {
	private ImageView scan_back;
	private TextView scan_title;
	private WebView scan_content;
	private TextView scan_content_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_scan);
		initView();
		initData();
	}

	private void initView() {
		scan_back = (ImageView) findViewById(R.id.ibt_top_back);
		scan_title = (TextView) findViewById(R.id.tv_center);
		scan_content = (WebView) findViewById(R.id.scan_content);
		scan_content_tv = (TextView) findViewById(R.id.scan_content_tv);

		scan_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void initData() {
		scan_title.setText("扫描结果");
		scan_back.setImageResource(R.mipmap.ic_back);
		scan_back.setVisibility(View.VISIBLE);
		String content = null;
		// If reading the extra throws, content stays null and neither view is filled.
		try {
			content = getIntent().getStringExtra("scancontent");
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(content)) {
			if (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("www.")) {
				scan_content.loadUrl(content.startsWith("www.") ? "http://" + content : content);
				scan_content_tv.setVisibility(View.GONE);
				scan_content.setVisibility(View.VISIBLE);
				Logger.e("url", Uri.encode(content));
			} else {

				scan_content_tv.setText(content);

				scan_content_tv.setVisibility(View.VISIBLE);
				scan_content.setVisibility(View.GONE);

			}

		}

	}

}
