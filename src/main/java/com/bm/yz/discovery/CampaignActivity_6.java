/*
 * Fragment for the campaign screen: a two-page ViewPager of CampaignListFragment instances, where
 * the first page is filtered to the user's stored school id and the second has no school. The
 * pages are kept in step with a two-button RadioGroup and an underline under the chosen tab. The
 * sort order lives in MainActivity.orderBy; it is reset to "0" when the views are built, and the
 * sort button toggles it and re-sends the visible hint to the current page. Search and campaign
 * creation first check YzApplication.isLogin and send logged-out users to the login screen, and
 * creation also needs stored status "2".
 */
package com.bm.yz.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.CampaignSearchActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.helpother.TabViewPagerAdapter;
import com.bm.yz.utils.DigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 * 
 */
public class CampaignActivity_6 extends Fragment implements View.OnClickListener {

	private ViewPager viewpager;
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	private ImageView iv_back;
	private RadioGroup rg_type;
	private TabViewPagerAdapter adapter;
	private View line_left, line_right;
	private RelativeLayout rl_search;
	private EditText et_search_content;
	private TextView tv_search, tv_create_campaign;
	/**
	 * Read once when the fragment is built, then updated by the tab listener; null stands for the
	 * all-schools tab.
	 */
	public String schoolId = SharedPreferencesUtils.getInstance().getSchoolId();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because getView() only returns the layout after onCreateView
		// has returned it.
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_campaign_6, null);
	}

	/**
	 * Resets the shared sort order to "0" on every call, and the tv_search toggle flips it from
	 * there.
	 */
	private void initView() {
		((MainActivity) getActivity()).orderBy = "0";
		iv_back = (ImageView) getView().findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_search = (RelativeLayout) getView().findViewById(R.id.rl_search);
		rl_search.setOnClickListener(this);
		et_search_content = (EditText) getView().findViewById(R.id.et_search_content);
		et_search_content.setOnClickListener(this);
		// Gaining focus opens the search screen, or login, instead of letting the user type here;
		// the click listener handles taps while focus is already held.
		et_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (YzApplication.isLogin) {
						startActivity(new Intent(getActivity(), CampaignSearchActivity.class));
					} else {
						startActivity(new Intent(getActivity(), LoginRegistActivty.class));
					}
				}
			}
		});
		tv_search = (TextView) getView().findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		tv_create_campaign = (TextView) getView().findViewById(R.id.tv_create_campaign);
		tv_create_campaign.setOnClickListener(this);
		line_left = getView().findViewById(R.id.line_left);
		line_right = getView().findViewById(R.id.line_right);

		// Page 0 lists the user's own school and page 1 passes null for no school filter; this
		// order must match the cases in both listeners below.
		CampaignListFragment clf = new CampaignListFragment();
		clf.schoolid = SharedPreferencesUtils.getInstance().getSchoolId();
		fragmentsList.add(clf);
		CampaignListFragment clf1 = new CampaignListFragment();
		clf1.schoolid = null;
		fragmentsList.add(clf1);
		viewpager = (ViewPager) getView().findViewById(R.id.viewpager);
		rg_type = (RadioGroup) getView().findViewById(R.id.rg_type);
		adapter = new TabViewPagerAdapter(getFragmentManager(), fragmentsList);
		viewpager.setAdapter(adapter);
		// With only two pages, a limit of 1 keeps both fragments alive while either is shown.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// Checking the button fires onCheckedChanged, which calls setCurrentItem on
					// the page already selected; ViewPager treats that as no change, so the two
					// listeners do not loop.
					rg_type.check(R.id.rb_nei);
					break;
				case 1:
					rg_type.check(R.id.rb_wai);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_nei:
					line_left.setVisibility(View.VISIBLE);
					line_right.setVisibility(View.INVISIBLE);
					// schoolId is kept in step with the page: the stored school for tab 0, null
					// for tab 1.
					schoolId = SharedPreferencesUtils.getInstance().getSchoolId();
					viewpager.setCurrentItem(0);
					break;
				case R.id.rb_wai:
					line_left.setVisibility(View.INVISIBLE);
					line_right.setVisibility(View.VISIBLE);
					schoolId = null;
					viewpager.setCurrentItem(1);
					break;
				}
			}
		});

		ImageView iv_bottom_bg = (ImageView) getView().findViewById(R.id.iv_bottom_bg);
		// measure(0, 0) asks for the image's unconstrained natural size, and the height is then
		// scaled to the screen width with the aspect ratio kept. For example, a 720x200 image on a
		// 1080-pixel-wide screen gets a height of 1080*200/720 = 300, with integer division
		// truncating.
		iv_bottom_bg.measure(0, 0);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int targetHeight = (dm.widthPixels * iv_bottom_bg.getMeasuredHeight()) / iv_bottom_bg.getMeasuredWidth();
		ViewGroup.LayoutParams lp = iv_bottom_bg.getLayoutParams();
		lp.width = dm.widthPixels;
		lp.height = targetHeight;
		iv_bottom_bg.setLayoutParams(lp);
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id across the back button, sort toggle, search entry points and
		// create button.
		switch (view.getId()) {
		case R.id.iv_back:
			((MainActivity) getActivity()).resideMenu.openMenu(0); // 打开主菜单
			break;
		// 切换排序方式
		case R.id.tv_search:
			// orderBy alternates between "0" and "1": "1" shows the search_hot icon and "0" shows
			// search_time.
			if (((MainActivity) getActivity()).orderBy.equals("0")) {
				((MainActivity) getActivity()).orderBy = "1";
				tv_search.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.search_hot), null, getResources().getDrawable(R.mipmap.down_arrow), null);
			} else {
				((MainActivity) getActivity()).orderBy = "0";
				tv_search.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.search_time), null, getResources().getDrawable(R.mipmap.down_arrow), null);
			}
			// Re-sends the visible hint to the fragment of the current page so that it can react
			// to the new order.
			fragmentsList.get(viewpager.getCurrentItem()).setUserVisibleHint(true);
			break;
		case R.id.rl_search:
			if (YzApplication.isLogin) {
				startActivity(new Intent(getActivity(), CampaignSearchActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginRegistActivty.class));
			}
			break;
		case R.id.et_search_content:
			if (YzApplication.isLogin) {
				startActivity(new Intent(getActivity(), CampaignSearchActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginRegistActivty.class));
			}
			break;
		// 创建活动
		case R.id.tv_create_campaign:
			if (YzApplication.isLogin) {
				// Creation needs status "2" in the stored preferences; any other value, including
				// "" after logout, shows a dialog that points to the profile screen.
				if ("2".equals(SharedPreferencesUtils.getInstance().getStatus())) {
					startActivity(new Intent(getActivity(), CreateCampaignActiviity_6.class));
				} else {
					showTip("请完成个人资料和认证后再操作");
				}
			} else {
				startActivity(new Intent(getActivity(), LoginRegistActivty.class));
			}
			break;
		}
	}

	/**
	 * Builds a two-button dialog in which cancel only closes it and confirm closes it and opens
	 * the profile screen.
	 */
	private void showTip(String text) {
		final DigUtils du = new DigUtils(getActivity());
		du.setTitle(text);
		du.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				du.dismiss();
			}
		});
		du.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				du.dismiss();
				startActivity(new Intent(getActivity(), UserInfoActivity_6.class));
			}
		});
	}
}
