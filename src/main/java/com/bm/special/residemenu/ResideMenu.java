/*
 * Moves the activity's content view into this FrameLayout on top of an inflated menu layout, then
 * places this layout in the activity's content. Opening shows the menu and shifts the page right
 * by 65% of this view's width; closing undoes both. While the menu is open, touches at or right of
 * the shifted page's left edge are intercepted and a finger-up closes the menu, while other
 * touches reach the menu.
 */
package com.bm.special.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bm.yz.R;

/**
 * 侧滑菜单：菜单在页面下层，打开时页面右移露出菜单
 */
public class ResideMenu extends FrameLayout {

	/** 打开时页面右移的比例 */
	private static final float OPEN_SCALE = 0.65f;

	private LinearLayout layoutMenu;
	private LinearLayout layoutItems;
	private View viewActivity;
	private boolean isOpened;

	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu, this);
		layoutMenu = (LinearLayout) findViewById(R.id.rl_left_menu);
		layoutItems = (LinearLayout) findViewById(R.id.rl_left_menu_item);
		// Hidden until openMenu.
		layoutMenu.setVisibility(View.INVISIBLE);
	}

	/** 把页面内容放到菜单之上 */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Only the first child of the content frame is moved, so attachToActivity must run after
		// the activity has set its content view.
		viewActivity = content.getChildAt(0);
		content.removeView(viewActivity);
		// Added after the inflated menu, so the page draws above it.
		addView(viewActivity);
		content.addView(this);
	}

	public void setMenuInfo(ResideMenuInfo info) {
		layoutMenu.addView(info, 0);
	}

	public void addMenuItem(ResideMenuItem item) {
		layoutItems.addView(item);
	}

	public void openMenu(int direction) {
		layoutMenu.setVisibility(View.VISIBLE);
		// A view 1080 px wide shifts the page 702 px.
		viewActivity.setTranslationX(getWidth() * OPEN_SCALE);
		isOpened = true;
	}

	public void closeMenu() {
		viewActivity.setTranslationX(0);
		layoutMenu.setVisibility(View.INVISIBLE);
		isOpened = false;
	}

	public boolean isOpened() {
		return isOpened;
	}

	/** 菜单打开时，点击露出的页面关闭菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches left of the shifted page go to the menu items.
		return isOpened && ev.getX() >= viewActivity.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isOpened && event.getAction() == MotionEvent.ACTION_UP) {
			closeMenu();
		}
		// Touches are consumed only while the menu is open.
		return isOpened;
	}
}
