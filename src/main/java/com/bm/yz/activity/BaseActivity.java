package com.bm.yz.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有页面的基类：子页面把自己设为控件的点击监听，并先调用 super.onClick
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
