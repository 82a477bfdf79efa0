/*
 * Binds a list of groups to list rows, each showing the group's avatar, its name and type joined
 * by a slash, its message, and its member count with the 人 suffix. getView reuses a recycled row
 * when one is given and finds the child views through ViewHolder.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.CommunicateGroupInfo;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

/**
 * 群列表（搜索结果）：头像、群名/类型、群寄语、人数
 */
public class GroupListAdapter extends BaseAdapter {

	private Context context;
	private List<CommunicateGroupInfo> list;

	public GroupListAdapter(Context context, List<CommunicateGroupInfo> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.row_add_group, null);
		}
		CommunicateGroupInfo group = list.get(position);
		ImageView img = ViewHolder.get(convertView, R.id.img);
		TextView name = ViewHolder.get(convertView, R.id.item_name);
		TextView detail = ViewHolder.get(convertView, R.id.item_detail);
		TextView status = ViewHolder.get(convertView, R.id.item_status);
		// The default avatar is set on every bind, before the network load, so a recycled row does
		// not keep the previous group's picture when this group has no head URL.
		img.setImageResource(R.mipmap.default_avatar);
		if (!TextUtils.isEmpty(group.head)) {
			YzApplication.getInstance().setRoundNetworkImage(group.head, img);
		}
		// For example, name Book and type Study show as Book/Study.
		name.setText(group.name + "/" + group.groupTypeName);
		detail.setText(group.message);
		status.setText(group.peopleNumber + "人");
		return convertView;
	}
}
