/*
 * Hosts a login fragment and a register fragment in one container and switches between them from
 * two header tabs, drawing the active tab in white. Both fragments are added once in onCreate and
 * afterwards only shown or hidden, so each keeps its state across switches. A phone number passed
 * in the intent is filled into the login form on the first onStart. registerSuccess switches back
 * to login with the new credentials filled in.
 */
package com.bm.yz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.fragment.LoginFragment;
import com.bm.yz.fragment.RegisterFragment;

/**
 * 登录、注册
 */
public class LoginRegistActivty extends BaseActivity implements View.OnClickListener {

	private TextView tv_login, tv_regist;
	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	/** 找回密码后带回的手机号 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_login_register);
		tv_login = (TextView) findViewById(R.id.tv_left);
		tv_regist = (TextView) findViewById(R.id.tv_right);
		tv_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		loginFragment = new LoginFragment();
		registerFragment = new RegisterFragment();
		// Both fragments are attached to the same container before showTab runs, because show and
		// hide only act on fragments that are already added.
		getSupportFragmentManager().beginTransaction().add(R.id.content, loginFragment).add(R.id.content, registerFragment).commit();
		phone = getIntent().getStringExtra("phone");
		showTab(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (phone != null) {
			// Runs in onStart rather than onCreate, once the committed transaction has had a
			// chance to attach the fragment. Clearing phone makes the fill happen only once, so
			// coming back to this screen does not overwrite what the user typed.
			loginFragment.setAccount(phone, "");
			phone = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the left tab, which here means the right tab, shows the
		// register page.
		showTab(v.getId() == R.id.tv_left);
	}

	private void showTab(boolean login) {
		if (login) {
			getSupportFragmentManager().beginTransaction().show(loginFragment).hide(registerFragment).commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(registerFragment).hide(loginFragment).commit();
		}
		// The inactive tab is drawn in 0x99ffffff, which is white at alpha 0x99 = 153 of 255,
		// about 60%.
		tv_login.setTextColor(login ? Color.WHITE : 0x99ffffff);
		tv_regist.setTextColor(login ? 0x99ffffff : Color.WHITE);
	}

	/** 注册成功：切到登录页并填好手机号和密码 */
	public void registerSuccess(String phone, String password) {
		showTab(true);
		loginFragment.setAccount(phone, password);
	}
}
