/*
 * Fills rows of a gift list from PresentBean entries: picture, coin price, name, exchange count,
 * and whether the user can afford it. Tapping a row opens PresentInfoActivity with that bean as
 * the "present" extra. setLayoutParams is a separate helper that stretches a view to the screen
 * width while keeping a given aspect ratio.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.PresentInfoActivity;
import com.bm.yz.bean.PresentBean;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

public class PresentAdapter extends BaseAdapter {

	private List<PresentBean> list;
	private Context mContext;

	public PresentAdapter(List<PresentBean> list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_present, null);
		}
		ImageView iv_present_image = ViewHolder.get(convertView,
				R.id.iv_present_image);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_present_name = ViewHolder.get(convertView,
				R.id.tv_present_name);
		TextView tv_count = ViewHolder.get(convertView, R.id.tv_count);
		TextView tv_canRecharge = ViewHolder.get(convertView,
				R.id.tv_canRecharge);
		YzApplication.getInstance().setDelfaltNetworkImage(list.get(position).gift_pic,iv_present_image);
		tv_price.setText(String.valueOf(list.get(position).gift_coin));
		tv_present_name.setText(list.get(position).gift_name);
		tv_count.setText(list.get(position).gift_exchange_nums+ "人兑换");
		// Only the string "0" counts as affordable; any other value shows the insufficient label.
		// A null isExchange throws.
		if (list.get(position).isExchange.equals("0")) {
			tv_canRecharge.setText("足够兑换");
		} else {
			tv_canRecharge.setText("不足兑换");
		}
		
		// Replaced on every bind, so a recycled row opens the gift at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PresentInfoActivity.class);
				// The bean travels as an intent extra, so PresentBean must be Serializable or
				// Parcelable for this overload to compile.
				intent.putExtra("present", list.get(position));
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Example: width 750 and height 500 give a ratio of 1.5; on a 1080-pixel screen the view
	 * becomes 1080 by 720. A width of 0 makes the division infinite and the cast gives
	 * Integer.MAX_VALUE. The view must already have layout params.
	 */
	public void setLayoutParams(View v, int width, int height) {
		int scWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		float ratio = (float) width / (float) height;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = scWidth;
		lp.height = (int) (scWidth / ratio);
		v.setLayoutParams(lp);
	}

}
