/*
 * Fills rows of a ranked group list from a List of CommunicateGroupInfo, one row per entry,
 * reusing recycled row views. getView binds the avatar, name, message, member count, friend count
 * and coin text, and chooses between a join icon and a joined label from isjoin. It also puts a
 * rank badge on the first three positions. Avatar taps open GroupInfoActivity and join-icon taps
 * open GroupAddPopActivity, both with the group id. Each tapped view carries its row position as a
 * tag, so the click finds its row when it is tapped.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.GroupAddPopActivity;
import com.bm.yz.activity.GroupInfoActivity;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.utils.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ChartAdapter_group_6 extends BaseAdapter {
	private Context context;
	private List<CommunicateGroupInfo> list;

	public ChartAdapter_group_6(Context context,List<CommunicateGroupInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The constructor keeps the caller's list reference, so rows added to or removed from it
		// appear after the view refreshes.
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
			convertView = View.inflate(context, R.layout.item_chart_group_6,
					null);
		}

		SimpleDraweeView sdv_head = ViewHolder.get(convertView, R.id.sdv_head);
		sdv_head.setImageURI(Uri.parse(list.get(position).head));
		// position is not final here, so the anonymous listener cannot capture it. The position
		// goes on the view's tag and is read back when the view is clicked, which also stays
		// correct when convertView is reused for another row.
		sdv_head.setTag(position);
		sdv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				context.startActivity(new Intent(context,
						GroupInfoActivity.class).putExtra("groupId",
						list.get(p).id));
			}
		});

		TextView chart_item_name = ViewHolder.get(convertView, R.id.chart_item_name);
		chart_item_name.setText(list.get(position).name);
		TextView chart_item_content = ViewHolder.get(convertView,
				R.id.chart_item_content);
		chart_item_content.setText("群主寄语："+list.get(position).message);
		TextView chart_item_sum = ViewHolder.get(convertView,
				R.id.chart_item_sum);
		chart_item_sum.setText(list.get(position).nums + "人");
		TextView tv_friend_count = ViewHolder.get(convertView,
				R.id.tv_friend_count);
		tv_friend_count.setText(list.get(position).fnums + "人是我好友");
		TextView chart_item_love = ViewHolder.get(convertView,
				R.id.chart_item_love);
		chart_item_love.setText(list.get(position).coin);
		ImageView iv_add_friend = ViewHolder.get(convertView,
				R.id.iv_add_friend);
		TextView tv_is_friend = ViewHolder.get(convertView, R.id.tv_is_friend);
		// isjoin "0" shows the join icon, and any other value shows the joined label. A null
		// isjoin throws a NullPointerException here.
		if (list.get(position).isjoin.equals("0")) {
			iv_add_friend.setVisibility(View.VISIBLE);
			tv_is_friend.setVisibility(View.INVISIBLE);
		} else {
			tv_is_friend.setVisibility(View.VISIBLE);
			iv_add_friend.setVisibility(View.INVISIBLE);
		}

		iv_add_friend.setTag(position);
		iv_add_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				// The click checks the row's current isjoin again, and only "1" stops
				// GroupAddPopActivity from opening with isJoin set to true.
				if (!list.get(p).isjoin.equals("1")) {
					context.startActivity(new Intent(context,
							GroupAddPopActivity.class).putExtra("isJoin", true)
							.putExtra("groupId", list.get(p).id));
				}
			}
		});
		ImageView iv_ph = ViewHolder.get(convertView, R.id.iv_ph);
		// Positions 0, 1 and 2 get the first, second and third badge. Every branch sets both the
		// image and the visibility, so a reused row that once held a top-three badge does not keep
		// showing it at position 3 or later.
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
		return convertView;
	}
}
