/*
 * Builds the settings screen: a title bar whose left icon opens the side menu, and rows that each
 * open a screen or run an action. The view is inflated once and cached, and initView binds the
 * widgets and click listeners after the host activity is created. Clearing the cache deletes three
 * directories under external storage recursively. The feedback row checks the global login flag
 * and opens the login screen instead when no user is signed in.
 */
package com.bm.yz.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.AboutActivity;
import com.bm.yz.activity.FeedbackActivity;
import com.bm.yz.activity.GroupSettingActivity;
import com.bm.yz.activity.HelpActivity;
import com.bm.yz.activity.LoginRegistActivty;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.constant.Constant;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private ImageView ibt_top_back;
	private TextView tv_top_content;
	private RelativeLayout title_rel_set, title_rel_clear, title_rel_about,
			title_rel_new, title_rel_feedback, title_rel_help;// 清楚缓存,关于,新版本,反馈意见,帮助
	private View view;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once with no parent, so the root's layout parameters are not applied; later
		// calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_setting, null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on every onActivityCreated, so the listeners are set again on the cached view each
		// time.
		initView();
	}

	public void initView() {
		ibt_top_back = (ImageView) view.findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setOnClickListener(this);
		// The back button slot is given the menu icon here, which is why its click opens the side
		// menu.
		ibt_top_back.setImageResource(R.mipmap.ic_menu);
		tv_top_content = (TextView) view.findViewById(R.id.tv_center);
		tv_top_content.setText(R.string.setting);

		title_rel_set = (RelativeLayout) view.findViewById(R.id.title_rel_set);
		title_rel_set.setOnClickListener(this);
		title_rel_clear = (RelativeLayout) view
				.findViewById(R.id.title_rel_clear);
		title_rel_clear.setOnClickListener(this);
		title_rel_new = (RelativeLayout) view.findViewById(R.id.title_rel_new);
		title_rel_new.setOnClickListener(this);
		title_rel_feedback = (RelativeLayout) view
				.findViewById(R.id.title_rel_feedback);
		title_rel_feedback.setOnClickListener(this);
		title_rel_help = (RelativeLayout) view
				.findViewById(R.id.title_rel_help);
		title_rel_help.setOnClickListener(this);
		title_rel_about = (RelativeLayout) view
				.findViewById(R.id.title_rel_about);
		title_rel_about.setOnClickListener(this);
	}

	// A directory can only be removed once its contents are gone
	private static void deleteAll(File file) {
		// listFiles returns null for a plain file or an unreadable directory, so the recursion
		// stops at leaves.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The host must be MainActivity, because its resideMenu field is used directly.
		case R.id.ibt_top_back:
			((MainActivity) getActivity()).resideMenu.openMenu(0);
			break;
		case R.id.title_rel_set:
			getActivity().startActivity(
					new Intent(getActivity(), GroupSettingActivity.class));
			break;
		case R.id.title_rel_clear:
			// The image cache, JSON cache and crash log directories, all paths relative to the
			// external storage root, are each removed only if they exist.
			File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			File cacheDir = new File(sdDir, Constant.CACHE_IMAGE_PATH);
			if (cacheDir.exists()) {
				deleteAll(cacheDir);
			}
			File jsonDir = new File(sdDir, Constant.CACHE_JSON_DATA_PATH);
			if (jsonDir.exists()) {
				deleteAll(jsonDir);
			}
			File crashDir = new File(sdDir, Constant.CRASH_ERROR_FILE_PATH);
			if (crashDir.exists()) {
				deleteAll(crashDir);
			}

			// The message is shown whether or not any directory existed or any deletion succeeded.
			Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.title_rel_new:
			Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
			break;
		case R.id.title_rel_feedback:
			// Unsigned users are sent to the login and registration screen instead of the feedback
			// form.
			if(YzApplication.isLogin){
				getActivity().startActivity(
						new Intent(getActivity(), FeedbackActivity.class));
			}else{
				Intent intent = new Intent(getActivity(), LoginRegistActivty.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.title_rel_help:
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			// HelpActivity receives the string "1" under the key "flag".
			intent.putExtra("flag", "1");
			getActivity().startActivity(intent);
			break;
		case R.id.title_rel_about:
			getActivity().startActivity(
					new Intent(getActivity(), AboutActivity.class));
			break;
		}

	}

}
