package com.bm.yz.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bm.yz.discovery.PersonalInfoActivity;

/**
 * 所有页面的基类：子页面把自己设为控件的点击监听，并先调用 super.onClick
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

	/** 打开一个用户的个人信息页 */
	public void gotoOntherInfoAc(String userId) {
		startActivity(new Intent(this, PersonalInfoActivity.class).putExtra("userId", userId));
	}

	/** 拨打电话 */
	public void Tel(String mobile) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
	}
}
