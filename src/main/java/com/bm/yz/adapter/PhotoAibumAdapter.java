/*
 * Shows photo albums as list rows. Each row has the album's name followed by its photo count in
 * parentheses, and its cover image, which Universal Image Loader reads from the local path.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.bean.PhotoAibum;
import com.bm.yz.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册列表
 */
public class PhotoAibumAdapter extends BaseAdapter {
	private List<PhotoAibum> aibumList;
	private Context context;

	public PhotoAibumAdapter(List<PhotoAibum> aibumList, Context context) {
		this.aibumList = aibumList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public Object getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.photoalbum_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
		TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
		PhotoAibum aibum = aibumList.get(position);
		// For example, an album named Camera with count "12" shows as Camera(12).
		name.setText(aibum.getName() + "(" + aibum.getCount() + ")");
		ImageLoader.getInstance().displayImage("file://" + aibum.getPath(), image, ImageUtils.getDelOptions());
		return convertView;
	}
}
