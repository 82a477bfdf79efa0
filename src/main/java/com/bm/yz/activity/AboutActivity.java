/*
 * Shows an about screen whose back button closes it and whose row opens the user agreement screen.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;

public class AboutActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageView ibt_top_back;
	private TextView tv_top_content;
	private RelativeLayout title_rel_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the application-wide activity list held by YzApplication.
		YzApplication.getInstance().activityList.add(this);
		// The layout must be set before the findViewById calls below, or they would return null.
		this.setContentView(R.layout.ac_about);
		tv_top_content=(TextView)this.findViewById(R.id.tv_center);
		tv_top_content.setText(R.string.about);
		ibt_top_back=(ImageView)this.findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		ibt_top_back.setOnClickListener(this);
		title_rel_user = (RelativeLayout) findViewById(R.id.title_rel_user);
		title_rel_user.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both listeners route here by view id; a click on any other id does nothing.
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.title_rel_user:
			startActivity(new Intent(this, UserAgreement.class));
			break;
		}
		
	}
}
