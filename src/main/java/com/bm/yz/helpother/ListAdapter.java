/*
 * Shows a string array as a list of text rows, one row per element. A row is inflated from one
 * layout only when no view is offered for reuse, and is filled with its string via ViewHolder.get.
 */
package com.bm.yz.helpother;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.utils.ViewHolder;

/**
 * 弹出列表中的文字项
 */
public class ListAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public ListAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the string itself, and item ids are just positions.
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lv_item_type, null);
		}
		TextView text = ViewHolder.get(convertView, R.id.tv_content);
		text.setText(items[position]);
		return convertView;
	}
}
