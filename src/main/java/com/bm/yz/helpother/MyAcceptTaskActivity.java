/*
 * Shows the user's accepted tasks as three swipeable TaskFragment_6 pages (flags 3, 4 and 5) under
 * a three-button tab bar with a sliding cursor. Swiping to a page checks the matching radio
 * button, and checking a button moves the pager. While a page is being dragged, the cursor's left
 * margin is recomputed from the tab width that InitTextBar sets and the page index recorded by
 * onPageSelected.
 */
package com.bm.yz.helpother;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.utils.DPIUtil;
import com.bm.yz.utils.ScheduleUtils;

import java.util.ArrayList;
import java.util.List;

/*****
 * 我接受的任务
 * 
 */
public class MyAcceptTaskActivity extends BaseActivity {
	private ImageView ivBack;
	private TextView tvTitle;
	private RadioGroup radiogroup;
	private TabViewPagerAdapter adapter;
	private TextView tvCursor;
	private ViewPager viewpager;
	/**
	 * Set only in onPageSelected; onPageScrolled compares it with the dragged position to tell
	 * which way the drag goes.
	 */
	private int currIndex; // 当前页面
	/**
	 * Width of one tab in pixels. It is 0 until InitTextBar runs at the end of initView.
	 */
	private int width;
	List<Fragment> fragmentsList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_accept_task);
		// Registers this activity in the application's activity list.
		YzApplication.getInstance().activityList.add(this);
		initView();

		// The loading dialog is opened after the pages and listeners are set up.
		ScheduleUtils.getInstance().initDialog(this, "正在加载...");
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		tvCursor = (TextView) findViewById(R.id.tv_cursor);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		TaskFragment_6 frag1 = new TaskFragment_6();
		// Each page is told which list to show by setting flag before it is added; list order is
		// page order.
		frag1.flag = 3;
		fragmentsList.add(frag1);
		TaskFragment_6 frag2 = new TaskFragment_6();
		frag2.flag = 4;
		fragmentsList.add(frag2);
		TaskFragment_6 frag3 = new TaskFragment_6();
		frag3.flag = 5;
		fragmentsList.add(frag3);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new TabViewPagerAdapter(getSupportFragmentManager(),
				fragmentsList);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking a button fires the radio group's listener, which sets the pager to the
				// page it is already on.
				switch (position) {
				case 0:
					radiogroup.check(R.id.rb_one);
					break;
				case 1:
					radiogroup.check(R.id.rb_two);
					break;
				case 2:
					radiogroup.check(R.id.rb_three);
					break;
				}
				currIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LinearLayout.LayoutParams ll = (android.widget.LinearLayout.LayoutParams) tvCursor
						.getLayoutParams();
				// Dragging toward the next page: position equals currIndex and the offset rises
				// from 0 to 1, so the cursor moves by up to one cursor width. For currIndex 1,
				// width 360 and offset 0, the margin is 360 plus 12dp, plus 1 because the position
				// is not 0.
				if (currIndex == position) {
					ll.leftMargin = (int) (currIndex * width
							+ tvCursor.getWidth() * positionOffset + DPIUtil
							.dip2px(MyAcceptTaskActivity.this, 12));
					ll.leftMargin += position == 0 ? 0 : 1;
				} else if (currIndex > position) {
					ll.leftMargin = (int) (currIndex
							* width - (1.0f - positionOffset) * width +
							DPIUtil.dip2px(
						MyAcceptTaskActivity.this, 12));
				}
				tvCursor.setLayoutParams(ll);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_one:
					viewpager.setCurrentItem(0);
					break;
				case R.id.rb_two:
					viewpager.setCurrentItem(1);
					break;
				case R.id.rb_three:
					viewpager.setCurrentItem(2);
					break;
				}
			}
		});

		// 初始化指示器
		InitTextBar();
	}

	public void InitTextBar() {
		Display currDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		// Screen width split evenly among the pages: 1080 px over 3 pages gives 360.
		width = dm.widthPixels / fragmentsList.size();
		ViewGroup.LayoutParams cursor_Params = tvCursor
				.getLayoutParams();
		// The cursor is 24dp narrower than a tab, which matches the 12dp offset added on its left
		// during scrolling.
		cursor_Params.width = width - DPIUtil.dip2px(this, 24);
		tvCursor.setLayoutParams(cursor_Params);
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; this class then handles only the back icon,
		// which closes the screen.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
