/*
 * A horizontal row inflated from residemenu_item, centered vertically, that shows the given icon
 * and title resources.
 */
package com.bm.special.residemenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.yz.R;

/**
 * 侧滑菜单项
 */
public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, int icon, int title) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp padding, doubled on the left; at density 2 that is 48 px on the left and 24 px
		// elsewhere.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding * 2, padding, padding, padding);
		((ImageView) findViewById(R.id.image_icon)).setImageResource(icon);
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}
}
