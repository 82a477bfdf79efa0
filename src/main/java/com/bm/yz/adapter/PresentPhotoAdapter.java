/*
 * Fills a strip of user avatars, one image per user in the list, each loaded from that user's head
 * URL through the application's network image helper. Rows are reused when the list view supplies
 * a recycled view.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.UserBean;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

/**
 * 礼品详情页的图片栏：各用户的头像
 */
public class PresentPhotoAdapter extends BaseAdapter {

	private List<UserBean> list;
	private Context mContext;

	public PresentPhotoAdapter(List<UserBean> list, Context mContext) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_photo, null);
		}
		ImageView pic_photo = ViewHolder.get(convertView, R.id.pic_photo);
		// Each bind passes this cell's view and URL to the application-wide helper, which does the
		// loading.
		YzApplication.getInstance().setDelfaltNetworkImage(list.get(position).head, pic_photo);
		return convertView;
	}
}
