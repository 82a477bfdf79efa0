/*
 * Base FragmentActivity that is its own click listener, with an empty default, and offers shared
 * helpers. They open PersonalInfoActivity for a user id, open the dialer with a number, or show a
 * search dialog that hands the trimmed input to a SearchInterface.
 */
package com.bm.yz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.bm.yz.R;
import com.bm.yz.discovery.SearchInterface;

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
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
	}

	/** 搜索框：点搜索后把输入的内容交给 searcher */
	public void showSearchDlg(final SearchInterface searcher, String hint) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dlg_search);
		final EditText content = (EditText) dialog.findViewById(R.id.edit_note);
		content.setHint(hint);
		dialog.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and the query passed on is trimmed, so
				// whitespace-only input arrives as an empty string.
				dialog.dismiss();
				searcher.search(content.getText().toString().trim());
			}
		});
		dialog.show();
	}
}
