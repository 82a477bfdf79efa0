/*
 * Feeds a list view with one row per PicBean, each row an image view whose picture is loaded from
 * the bean's url through the application's default network-image call. A row is inflated only when
 * the list offers no view to reuse, and ViewHolder.get finds the image view in either case.
 */
package com.bm.yz.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.PicBean;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

/**
 * 帖子详情里的图片，一行一张
 */
public class PostImageAdapter_6 extends BaseAdapter {

	/**
	 * Kept by reference and read on every getCount and getView call, so its size must not change
	 * without a following notifyDataSetChanged.
	 */
	private List<PicBean> list;
	private Context context;

	public PostImageAdapter_6(List<PicBean> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = View.inflate(context, R.layout.lv_item_postimage, null);
		}
		ImageView iv_image = ViewHolder.get(convertView, R.id.iv_image);
		YzApplication.getInstance().setDelfaltNetworkImage(list.get(position).url, iv_image);
		return convertView;
	}
}
