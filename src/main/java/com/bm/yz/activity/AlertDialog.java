/*
 * Shows the intent's "msg" extra in the alert_dialog layout and closes when btn_cancel is clicked.
 */
package com.bm.yz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.yz.R;

/**
 * 对话框样式的提示页：显示传入的 "msg"，点确定关闭
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		// Any click routed to this activity finishes it, because onClick does not check which view
		// was clicked.
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
