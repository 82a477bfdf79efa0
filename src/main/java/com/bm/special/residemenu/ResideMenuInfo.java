/*
 * Builds the header shown in a slide-out menu, with an avatar, a user name and a level text. Every
 * constructor first inflates the residemenu_info layout into this LinearLayout and binds the three
 * child views. It then fills them in one of three ways: from a drawable resource, from a network
 * URL loaded round through the application's image helper, or from a Bitmap. The setters change
 * the same views later. initViews must run before any setter, because otherwise the view fields
 * are still null.
 */
package com.bm.special.residemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.utils.PicYaSuo;

/**
 * 侧滑头像信息
 * 
 */
public class ResideMenuInfo extends LinearLayout {

	private ImageView iv_icon;
	private TextView tv_username;
	private TextView tv_dengji;

	public ResideMenuInfo(Context context) {
		super(context);
		initViews(context);
	}

	public ResideMenuInfo(Context context, int icon, String title) {
		super(context);
		initViews(context);
		iv_icon.setImageResource(icon);
		tv_username.setText(title);
	}

	public ResideMenuInfo(Context context, String icon, String title) {
		super(context);
		initViews(context);
		// The URL is loaded asynchronously and may come from the application's bitmap cache.
		YzApplication.getInstance().setRoundNetworkImage(icon, iv_icon);
		tv_username.setText(title);
	}

	public ResideMenuInfo(Context context, Bitmap loacalBitmap, String title) {
		super(context);
		initViews(context);
		// The Bitmap is shown as given. setHead(Bitmap, String) instead rounds it with
		// PicYaSuo.toRoundBitmap.
		iv_icon.setImageBitmap(loacalBitmap); // 设置Bitmap
		tv_username.setText(title);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views directly, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.residemenu_info, this);
		iv_icon = (ImageView) findViewById(R.id.image_icon);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_dengji = (TextView) findViewById(R.id.tv_dengji);
	}

	public void setIcon(int icon) {
		iv_icon.setImageResource(icon);
	}

	public void setHead(String icon, String title) {
		YzApplication.getInstance().setRoundNetworkImage(icon, iv_icon);
		tv_username.setText(title);
	}

	public void setHead(int icon, String title) {
		iv_icon.setImageResource(icon);
		tv_username.setText(title);
	}

	public void setHead(Bitmap loacalBitmap, String title) {
		iv_icon.setImageBitmap(PicYaSuo.toRoundBitmap(loacalBitmap)); // 设置Bitmap
		tv_username.setText(title);
	}

	public void setTitle(String title) {
		tv_username.setText(title);
	}

	public void setDengJi(String dengji) {
		tv_dengji.setText(dengji);
	}
}
