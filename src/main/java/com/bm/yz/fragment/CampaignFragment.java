/*
 * Shows a row of five tabs (school, city, province, nationwide, hot) and keeps one
 * CampaignItemFragment in the campaign_content container for the chosen tab. onActivityCreated
 * calls initView, which wires the tab listeners and shows the nationwide list first. On a tap,
 * onClick checks login and the stored region ids for the first three tabs. Then choiceCamp redraws
 * the tab icons, and beginFragment swaps in a new item fragment that was configured through
 * whereFrom before it is added. currPage is the state shared by these steps and stops a repeated
 * tap on the current tab from rebuilding the list.
 */
package com.bm.yz.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.LoginActivity;
import com.bm.yz.activity.UserInfoActivity_6;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.utils.DigUtils;

@SuppressLint("ValidFragment")
public class CampaignFragment extends Fragment implements View.OnClickListener {

	private TextView schoolTv, cityTv, proinceTv, allTv, hotTv;// 我的人工学校，我的同城，我的省域，全国，热门
	/**
	 * 具体activityfragment
	 */
	private CampaignItemFragment camItemFragment;

	/**
	 * Set to the host activity's support manager in initView; beginFragment and removeFragment
	 * fall back to getFragmentManager when it is still null.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Index of the selected tab, 0 to 4.
	 */
	private int currPage;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here rather than in onCreate because it calls getView(), which returns
		// null until onCreateView has returned a view.
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.campaign_frist, null);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		schoolTv = (TextView) getView().findViewById(R.id.shool_tv);
		cityTv = (TextView) getView().findViewById(R.id.city_tv);
		proinceTv = (TextView) getView().findViewById(R.id.proince_tv);
		allTv = (TextView) getView().findViewById(R.id.all_tv);
		hotTv = (TextView) getView().findViewById(R.id.hot_tv);

		// The item fragments are added to the activity's manager, so the campaign_content
		// container id is resolved in the activity's view tree, which contains this fragment's
		// layout.
		fragmentManager = getActivity().getSupportFragmentManager();
		schoolTv.setOnClickListener(this);
		cityTv.setOnClickListener(this);
		proinceTv.setOnClickListener(this);
		allTv.setOnClickListener(this);
		hotTv.setOnClickListener(this);

		camItemFragment = new CampaignItemFragment();
		// The initial list is nationwide (3) with no region filter and order 0.
		camItemFragment.whereFrom(3, null, null, null, 0);
		beginFragment(camItemFragment);
		// currPage is set to match the initial nationwide list so a tap on all_tv is ignored, and
		// choiceCamp(3) lights only that tab.
		currPage = 3;
		choiceCamp(3);
	}

	@Override
	public void onClick(View v) {
		// Tabs 0 to 2 need a logged-in user and a stored id that is neither empty nor "0": a
		// logged-out user goes to the login screen, and a missing id gets the profile tip. Tabs 3
		// and 4 work without login. Each tab acts only when it differs from currPage.
		switch (v.getId()) {
		case R.id.shool_tv:
			if (!YzApplication.isLogin) {
				gotoLogin();
			} else if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getSchoolId())
					|| SharedPreferencesUtils.getInstance().getSchoolId()
							.equals("0")) {
				showTip("请完成个人资料和认证后再操作");
			} else {
				if (currPage != 0) {
					currPage = 0;
					choiceCamp(0);
					camItemFragment = new CampaignItemFragment();
					// The filters narrow by tab: school passes school, city and province ids; city
					// passes city and province; province passes only the province id. For example,
					// a stored city "12" gives the city tab whereFrom(1, null, "12", provinceId,
					// 0).
					camItemFragment.whereFrom(0, SharedPreferencesUtils
							.getInstance().getSchoolId(), SharedPreferencesUtils
							.getInstance().getCityId(),
							SharedPreferencesUtils.getInstance()
									.getProvinceId(), 0);
					beginFragment(camItemFragment);
				}
			}
			break;
		case R.id.city_tv:
			if (!YzApplication.isLogin) {
				gotoLogin();
			} else if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getCityId())
					|| SharedPreferencesUtils.getInstance().getCityId()
							.equals("0")) {
				showTip("请完成个人资料和认证后再操作");
			} else {

				if (currPage != 1) {
					currPage = 1;
					choiceCamp(1);
					camItemFragment = new CampaignItemFragment();
					camItemFragment.whereFrom(1, null, SharedPreferencesUtils
							.getInstance().getCityId(), SharedPreferencesUtils
							.getInstance().getProvinceId(), 0);
					beginFragment(camItemFragment);
				}
			}
			break;
		case R.id.proince_tv:
			if (!YzApplication.isLogin) {
				gotoLogin();
			} else if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getProvinceId())
					|| SharedPreferencesUtils.getInstance().getProvinceId()
							.equals("0")) {
				showTip("请完成个人资料和认证后再操作");
			} else {
				if (currPage != 2) {
					currPage = 2;
					choiceCamp(2);
					camItemFragment = new CampaignItemFragment();
					camItemFragment.whereFrom(2, null, null,
							SharedPreferencesUtils.getInstance()
									.getProvinceId(), 0);
					beginFragment(camItemFragment);
				}
			}
			break;
		case R.id.all_tv:
			if (currPage != 3) {
				currPage = 3;
				choiceCamp(3);
				camItemFragment = new CampaignItemFragment();
				camItemFragment.whereFrom(3, null, null, null, 0);
				beginFragment(camItemFragment);
			}
			break;
		case R.id.hot_tv:
			if (currPage != 4) {
				currPage = 4;
				choiceCamp(4);
				camItemFragment = new CampaignItemFragment();
				// Hot is the only tab with order 1; the item fragment sends it as orderBy, while
				// the other tabs send 0.
				camItemFragment.whereFrom(4, null, null, null, 1);
				beginFragment(camItemFragment);
			}
			break;
		}
	}

	/**
	 * Only starts LoginActivity; the tab and currPage stay unchanged, so the user must tap the tab
	 * again after logging in.
	 */
	private void gotoLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Builds a DigUtils dialog titled with text; cancel just dismisses it, while confirm dismisses
	 * it and opens UserInfoActivity_6.
	 */
	private void showTip(String text) {
		final DigUtils du = new DigUtils(getActivity());
		du.setTitle(text);
		du.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
			}
		});
		du.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
				Intent intent = new Intent(getActivity(), UserInfoActivity_6.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 选择当前的
	 */
	private void choiceCamp(int where) {
		// reSetAll runs first so every tab gets its off icon and only the chosen one is switched
		// to its on icon; a where value outside 0 to 4 leaves all five off.
		reSetAll();
		Drawable drawable;
		switch (where) {
		case 0:
			// 我的人脉学校
			drawable = getActivity().getResources().getDrawable(
					R.mipmap.hdschoolon);
			// setCompoundDrawables draws with the bounds already on the drawable, so they must be
			// set first or the icon has zero size; here width is the minimum width and height the
			// intrinsic height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getIntrinsicHeight());
			schoolTv.setCompoundDrawables(null, drawable, null, null);
			break;
		case 1:
			// 我的城市
			drawable = getActivity().getResources().getDrawable(
					R.mipmap.hdcityon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getIntrinsicHeight());
			cityTv.setCompoundDrawables(null, drawable, null, null);
			break;
		case 2:
			// 我的省
			drawable = getActivity().getResources().getDrawable(
					R.mipmap.hdshengon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getIntrinsicHeight());
			proinceTv.setCompoundDrawables(null, drawable, null, null);
			break;
		case 3:
			// 全国
			drawable = getActivity().getResources()
					.getDrawable(R.mipmap.hdallon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getIntrinsicHeight());
			allTv.setCompoundDrawables(null, drawable, null, null);
			break;
		case 4:
			// 热门
			drawable = getActivity().getResources().getDrawable(
					R.mipmap.hdhoton);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getIntrinsicHeight());
			hotTv.setCompoundDrawables(null, drawable, null, null);
			break;
		}
	}

	/**
	 * 重新画一遍
	 */
	private void reSetAll() {
		// Puts every tab back to its off icon, sized by minimum width and minimum height.
		Drawable drawable;
		// 我的人脉学校
		drawable = getActivity().getResources().getDrawable(
				R.mipmap.hdschooloff);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		schoolTv.setCompoundDrawables(null, drawable, null, null);
		// 我的城市
		drawable = getActivity().getResources().getDrawable(R.mipmap.hdcityoff);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		cityTv.setCompoundDrawables(null, drawable, null, null);
		// 我的省
		drawable = getActivity().getResources()
				.getDrawable(R.mipmap.hdshengoff);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		proinceTv.setCompoundDrawables(null, drawable, null, null);
		// 全国
		drawable = getActivity().getResources().getDrawable(R.mipmap.hdalloff);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		allTv.setCompoundDrawables(null, drawable, null, null);
		// 热门
		drawable = getActivity().getResources().getDrawable(R.mipmap.hdhotoff);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		hotTv.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * The add is not put on the back stack, so removeFragment finds the old fragment through the
	 * container id instead of popping an entry.
	 */
	public void beginFragment(Fragment fragment) {
		// Removes the shown item fragment first, so the old one is gone before the new one is
		// added.
		removeFragment();
		if (null == fragmentManager) {
			fragmentManager = getFragmentManager();
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.campaign_content, fragment);
		fragmentTransaction.commit();
	}

	private void removeFragment() {
		if (null == fragmentManager) {
			fragmentManager = getFragmentManager();
		}
		// findFragmentById returns the fragment currently in campaign_content; on the first call
		// from initView the container is empty and this is null, so nothing is removed.
		Fragment shown = fragmentManager.findFragmentById(R.id.campaign_content);
		if (shown != null) {
			fragmentManager.beginTransaction().remove(shown).commit();
		}
	}
}
