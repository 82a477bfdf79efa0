/*
 * Shows a fixed grid of eight task categories, pairing each icon in `types` with the label at the
 * same index in `lable`.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.utils.ViewHolder;

public class HelpOtherAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Same length as lable; getCount uses this array, so both must stay the same size.
	 */
	private int[] types = { R.mipmap.tasktype_1, R.mipmap.tasktype_2, R.mipmap.tasktype_3, R.mipmap.tasktype_4, R.mipmap.tasktype_5, R.mipmap.tasktype_6, R.mipmap.tasktype_7, R.mipmap.tasktype_8};

	private String[] lable = { "学习", "跑腿", "服务", "出点子", "招聘", "拼拼", "交友", "其他" };

	public HelpOtherAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_lable, null);
		}
		ImageView lable_cir = ViewHolder.get(convertView,
				R.id.item_lable_cricle);
		View lable_line = ViewHolder.get(convertView,
				R.id.item_lable_line);
		TextView lable_des = ViewHolder.get(convertView,
				R.id.item_lable_des);
		// Every cell hides the connecting line, so icons stand alone.
		lable_line.setVisibility(View.GONE);    // 影藏第一条竖线
		lable_cir.setImageResource(types[position]);
		lable_des.setText(lable[position]);		
		return convertView;
	}
}
