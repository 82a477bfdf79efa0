/*
 * Shows a feedback screen with a text box and a submit button. On submit, the trimmed text must be
 * non-empty and at most 500 characters. It is then posted with the stored user id through a Volley
 * request, and the success listener closes the progress dialog and the screen.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.BaseData;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.constant.Urls;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private View title;
	private ImageView feed_back;
	private TextView feed_title;
	private Button feed_submit;
	private EditText feed_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_feedback);
		title = findViewById(R.id.title);
		// Recolors the shared title bar and shows its back icon, which closes the screen.
		title.setBackgroundColor(getResources().getColor(R.color.btn_blue_normal));
		feed_back = (ImageView) findViewById(R.id.ibt_top_back);
		feed_back.setVisibility(View.VISIBLE);
		feed_back.setImageResource(R.mipmap.ic_back);
		feed_back.setOnClickListener(this);

		feed_title = (TextView) findViewById(R.id.tv_center);
		feed_title.setText(R.string.feedback);
		feed_submit = (Button) findViewById(R.id.btn_submit);
		feed_submit.setOnClickListener(this);
		feed_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.btn_submit:
			comit();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the trimmed input, returning early with a toast. Empty text fails, and 501
	 * characters shows the length message. Only input that passes opens the progress dialog and
	 * sends the request.
	 */
	private void comit() {
		String con = feed_content.getText().toString().trim();
		if (TextUtils.isEmpty(con)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		} else if (con.length() <= 500) {
			String specialChars = "[/\\:*?<>|\"\n\t@#$%^&()_-+=~]"; // 特殊字符
			for (int i = 0; i < con.length(); i++) {
				if (specialChars.indexOf(con.charAt(i)) < -1) {
					Toast.makeText(this, "含有特殊字符", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else {
			Toast.makeText(this, "字数不能超过500", Toast.LENGTH_SHORT).show();
			return;
		}
		ScheduleUtils.getInstance().initDialog(this,"正在提交...");
		// Sends the stored user id and the trimmed text as form parameters to the feedback
		// endpoint.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getUserId());
		param.put("content", con.trim());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost(Urls.FEEDBACK,
				param, BaseData.class, null,
				listSuccessListenen(), null);

	}

	/**
	 * Runs when the request succeeds: it dismisses the progress dialog opened in comit, shows a
	 * toast and closes the screen.
	 */
	private Response.Listener<BaseData> listSuccessListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				ScheduleUtils.getInstance().dismiss();
				Toast.makeText(FeedbackActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	}

}
