/*
 * Turns a list of TaskBean entries into rows of item_mytask_6 showing picture, title, address,
 * status icon, end date and distance. The list is held by reference, so the caller's changes
 * appear after it notifies the adapter.
 */
package com.bm.yz.helpother;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.constant.Constant;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

public class MyTaskAdapter_6 extends BaseAdapter {
	private Context context;
	private List<TaskBean> tasklist;

	public MyTaskAdapter_6(Context context, List<TaskBean> tasklist) {
		this.context = context;
		this.tasklist = tasklist;
	}

	@Override
	public int getCount() {
		return tasklist.size();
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
		// A recycled row is reused; its child views are fetched with ViewHolder.get each time.
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_mytask_6, null);
		ImageView item_helpother_bg = ViewHolder.get(convertView, R.id.item_help_des);
		// A task with an empty picture URL shows the bundled default background instead of a
		// network image.
		if (TextUtils.isEmpty(tasklist.get(position).task_pic))
			item_helpother_bg.setImageResource(R.mipmap.bg_default);
		else
			YzApplication.getInstance().setDelfaltNetworkImage(tasklist.get(position).task_pic, item_helpother_bg);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_title.setText(tasklist.get(position).task_title);
		TextView tv_site = ViewHolder.get(convertView, R.id.tv_site);
		// An empty address is replaced by a fixed placeholder text.
		tv_site.setText(TextUtils.isEmpty(tasklist.get(position).task_address) ? "无" : tasklist.get(position).task_address);
		ImageView iv_task_status = ViewHolder.get(convertView, R.id.iv_task_status);
		// Status 3 hides the icon. Any other status is used as an index into Constant.types, so it
		// must fall within that array.
		if (tasklist.get(position).status == 3) {
			iv_task_status.setVisibility(View.GONE);
		} else {
			iv_task_status.setVisibility(View.VISIBLE);
			iv_task_status.setImageResource(Constant.types[tasklist.get(position).status]);
		}
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		// The end time is shown after a fixed label, exactly as received.
		tv_date.setText("截止日期 " + tasklist.get(position).task_end_time);
		TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);
		tv_distance.setText(tasklist.get(position).distance);

		return convertView;
	}

}
