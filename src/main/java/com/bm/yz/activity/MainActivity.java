package com.bm.yz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bm.special.residemenu.ResideMenu;
import com.bm.special.residemenu.ResideMenuInfo;
import com.bm.special.residemenu.ResideMenuItem;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.fragment.NoteHomeFragment;
import com.bm.yz.fragment.SettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：侧滑菜单切换各个版块
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public ResideMenu resideMenu;
	/** 活动列表排序方式 */
	public String orderBy = "0";
	private ResideMenuInfo resideMenuInfo;
	private List<ResideMenuItem> menuItems = new ArrayList<ResideMenuItem>();
	private List<Class<? extends Fragment>> sections = new ArrayList<Class<? extends Fragment>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.ac_main);
		setUpMenu();
		if (!sections.isEmpty()) {
			changeFragment(0);
		}
		showConflict(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showConflict(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (YzApplication.isLogin) {
			resideMenuInfo.setHead(SharedPreferencesUtils.getInstance().getHead(), SharedPreferencesUtils.getInstance().getNick());
		} else {
			resideMenuInfo.setHead(R.mipmap.default_avatar, "登录/注册");
		}
	}

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenuInfo = new ResideMenuInfo(this);
		resideMenuInfo.setOnClickListener(this);
		resideMenu.setMenuInfo(resideMenuInfo);
		addSection(R.mipmap.ic_notice, R.string.gonggao, NoteHomeFragment.class);
		addSection(R.mipmap.main_sz, R.string.shezhi, SettingFragment.class);
	}

	/** 添加一个版块到菜单 */
	private void addSection(int icon, int title, Class<? extends Fragment> section) {
		ResideMenuItem item = new ResideMenuItem(this, icon, title);
		item.setOnClickListener(this);
		resideMenu.addMenuItem(item);
		menuItems.add(item);
		sections.add(section);
	}

	private void changeFragment(int index) {
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.content, sections.get(index).newInstance()).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == resideMenuInfo) {
			if (!YzApplication.isLogin) {
				startActivity(new Intent(this, LoginRegistActivty.class));
			}
			return;
		}
		changeFragment(menuItems.indexOf(v));
		resideMenu.closeMenu();
	}

	/** 账号在别处登录时提示 */
	private void showConflict(Intent intent) {
		if (intent.getBooleanExtra("conflict", false)) {
			YzApplication.isLogin = false;
			new AlertDialog.Builder(this).setMessage(R.string.connect_conflict).setPositiveButton(R.string.ok_f, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					YzApplication.getInstance().logout();
					startActivity(new Intent(MainActivity.this, LoginRegistActivty.class));
				}
			}).show();
		}
	}
}
