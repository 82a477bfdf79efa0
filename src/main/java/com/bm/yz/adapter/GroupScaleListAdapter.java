/*
 * Lists group size options. Each row shows its scale number with the 人 suffix and a check image.
 * Only the row whose position equals the index passed to the constructor is checked, and nothing
 * in this adapter changes that index later.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.bean.GroupScaleData;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

/**
 * 群规模列表，标出已选的一项
 */
public class GroupScaleListAdapter extends BaseAdapter {

	private Context context;
	private List<GroupScaleData> list;
	/**
	 * An index outside 0 to size-1 leaves every row unchecked.
	 */
	private int selected;

	public GroupScaleListAdapter(Context context, List<GroupScaleData> list, int selected) {
		this.context = context;
		this.list = list;
		this.selected = selected;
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
			convertView = View.inflate(context, R.layout.row_group_scale, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.item_name);
		ImageView check = ViewHolder.get(convertView, R.id.checkBox);
		name.setText(list.get(position).scaleNum + "人");
		// Both branches set an image, so a recycled row's old check state is always overwritten.
		check.setImageResource(position == selected ? R.mipmap.sex_true : R.mipmap.sex_false);
		return convertView;
	}
}
