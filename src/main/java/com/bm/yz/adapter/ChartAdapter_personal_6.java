/*
 * Fills rows of a ranked user list from a List of UserInfo, reusing recycled row views. getView
 * puts a rank badge on the first three rows and loads the avatar. It picks between an add-friend
 * icon and an added label from isfriend, shows the nickname with a gender icon chosen from sex,
 * and joins the school and college names with a hyphen. Avatar taps open PersonalInfoActivity with
 * the user id. Add-icon taps open FriendAddPopActivity with the whole UserInfo passed as a
 * Serializable under "item". Row positions are kept on view tags so each click finds its own row.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.FriendAddPopActivity;
import com.bm.yz.bean.UserInfo;
import com.bm.yz.discovery.PersonalInfoActivity;
import com.bm.yz.utils.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ChartAdapter_personal_6 extends BaseAdapter {
	private Context context;
	private List<UserInfo> list;

	public ChartAdapter_personal_6(Context context,List<UserInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chart_personal_6,
					null);
		}

		// The badge rules match the group list: positions 0 to 2 show the first to third badge.
		// From position 3 on, the badge is hidden, and the image is still reset so a reused view
		// has a known state.
		ImageView iv_ph = ViewHolder.get(convertView, R.id.iv_ph);
		if (position == 0) {
			iv_ph.setImageResource(R.mipmap.ph_first);
			iv_ph.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			iv_ph.setImageResource(R.mipmap.ph_second);
			iv_ph.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			iv_ph.setImageResource(R.mipmap.ph_third);
			iv_ph.setVisibility(View.VISIBLE);
		} else {
			iv_ph.setImageResource(R.mipmap.ph_first);
			iv_ph.setVisibility(View.INVISIBLE);
		}

		SimpleDraweeView sdv_head = ViewHolder.get(convertView, R.id.sdv_head);
		sdv_head.setImageURI(Uri.parse(list.get(position).head));
		// The tag carries the position because the listener cannot capture the non-final position
		// parameter. Reading it back on click finds the row currently shown in this reused view.
		sdv_head.setTag(position);
		sdv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				context.startActivity(new Intent(context,
						PersonalInfoActivity.class).putExtra("userId",
						list.get(p).id));
			}
		});

		ImageView iv_add_friend = ViewHolder.get(convertView,
				R.id.iv_add_friend);
		iv_add_friend.setTag(position);
		iv_add_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				// Only "1" blocks the add popup.
				if (!list.get(p).isfriend.equals("1")) {
					// putSerializable needs UserInfo to be Serializable. The popup gets the full
					// row object rather than only an id.
					Bundle data = new Bundle();
					data.putSerializable("item", list.get(p));
					context.startActivity(new Intent(context, FriendAddPopActivity.class).putExtras(data));
				}
			}
		});
		TextView tv_add_friend = ViewHolder.get(convertView, R.id.tv_add_friend);
		if (list.get(position).isfriend.equals("0")) {// isfriend: 0未添加 1已添加
			iv_add_friend.setVisibility(View.VISIBLE);
			tv_add_friend.setVisibility(View.INVISIBLE);
		} else {
			tv_add_friend.setVisibility(View.VISIBLE);
			iv_add_friend.setVisibility(View.INVISIBLE);
		}

		TextView chart_item_name = ViewHolder.get(convertView, R.id.chart_item_name);
		chart_item_name.setText(list.get(position).nickname);
		// Any value other than "0", including an empty string, gets the girl icon. A null sex
		// throws. The icon goes in the right-hand compound drawable slot, after the name text.
		if (list.get(position).sex.equals("0")) {// sex: 0男 1女
			chart_item_name.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					context.getResources().getDrawable(R.mipmap.ic_boy), null);
		} else {
			chart_item_name.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					context.getResources().getDrawable(R.mipmap.ic_girl), null);
		}
		TextView chart_item_content = ViewHolder.get(convertView,
				R.id.chart_item_content);
		// For example, schoolName "A" and collegeName "B" show as "A-B". A null field is written
		// as the text "null" by string concatenation.
		chart_item_content.setText(list.get(position).schoolName + "-"
				+ list.get(position).collegeName);
		TextView chart_item_sign = ViewHolder.get(convertView,
				R.id.chart_item_sign);
		// A null word appears as "null" after the fixed prefix.
		chart_item_sign.setText("个人签名：" + list.get(position).word);

		return convertView;
	}

}
