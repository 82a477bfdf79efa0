/*
 * Shows participants in two tabs by switching JoinLeftFragment and JoinRightFragment inside the
 * join_fram container. initView opens on the left fragment. Tapping a tab calls gotoCamp, which
 * first recolors the tab labels and underlines through setItView and then swaps the fragment.
 * Every transaction uses replace with the tag "MENU", so the container holds one fragment at a
 * time.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.fragment.JoinLeftFragment;
import com.bm.yz.fragment.JoinRightFragment;

/**
 * 参与人员
 */

public class JoinCampaignActivity extends BaseActivity implements View.OnClickListener {
	private FragmentManager fragmentManager;
	private ImageView left;
	private TextView center;
	private TextView leftTv, rightTv;
	private LinearLayout leftTvll, rightTvll;
	private ImageView leftLine, rightLine;
	private String acId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds the content, which
		// is why it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		try {
			acId = intent.getStringExtra("acId");
		} catch (Exception e) {
			// If reading the extra throws, acId falls back to "0"; a missing extra leaves it null.
			acId = "0";
		}
		setContentView(R.layout.join_main);
		initView();
	}

	private void initView() {

		fragmentManager = getSupportFragmentManager();
		left = (ImageView) this.findViewById(R.id.ibt_top_back);
		center = (TextView) this.findViewById(R.id.tv_center);
		leftTv = (TextView) this.findViewById(R.id.join_no);
		rightTv = (TextView) this.findViewById(R.id.join_ok);
		leftTvll = (LinearLayout) this.findViewById(R.id.join_no_ll);
		rightTvll = (LinearLayout) this.findViewById(R.id.join_ok_ll);
		leftLine = (ImageView) this.findViewById(R.id.join_lineone);
		rightLine = (ImageView) this.findViewById(R.id.join_linetwo);
		left.setVisibility(View.VISIBLE);
		center.setText("参与人员");
		left.setImageResource(R.mipmap.ic_back);
		left.setOnClickListener(this);
		leftTvll.setOnClickListener(this);
		rightTvll.setOnClickListener(this);

		// The first fragment is shown without calling setItView, so the tab colors start as the
		// layout defines them.
		Fragment fragment = new JoinLeftFragment();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.join_fram, fragment, "MENU").commit();

	}

	/**
	 * Case 1 highlights the left tab with cam_one text and its underline and dims the right tab
	 * with cam_two; case 2 mirrors this; other values change nothing.
	 */
	private void setItView(int i) {
		switch (i) {
		case 1:
			leftTv.setTextColor(this.getResources().getColor(R.color.cam_one));
			rightTv.setTextColor(this.getResources().getColor(R.color.cam_two));
			leftLine.setVisibility(View.VISIBLE);
			rightLine.setVisibility(View.INVISIBLE);
			break;
		case 2:
			rightTv.setTextColor(this.getResources().getColor(R.color.cam_one));
			leftTv.setTextColor(this.getResources().getColor(R.color.cam_two));
			leftLine.setVisibility(View.INVISIBLE);
			rightLine.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ibt_top_back:

			this.finish();
			break;
		case R.id.join_no_ll:
			gotoCamp(1);
			break;
		case R.id.join_ok_ll:
			gotoCamp(2);
			break;

		}

	}

	/*
	 * 跳转fragment的
	 */
	public void gotoCamp(int chooice) {
		Fragment fragment = null;
		FragmentTransaction ft;
		// Values other than 1 or 2 do nothing, leaving the current fragment and tab colors in
		// place.
		switch (chooice) {
		case 1:
			setItView(1);
			fragment = new JoinLeftFragment();
			ft = fragmentManager.beginTransaction();
			ft.replace(R.id.join_fram, fragment, "MENU").commit();
			break;
		case 2:
			setItView(2);
			fragment = new JoinRightFragment();
			ft = fragmentManager.beginTransaction();
			ft.replace(R.id.join_fram, fragment, "MENU").commit();

			break;

		}
	}

}
