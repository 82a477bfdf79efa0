/*
 * Drives the picture grid on the task creation screens: one cell per chosen bitmap, plus a
 * trailing add cell, capped by max(). Tapping a picture cell removes it from the bitmap list and
 * from the hosting activity's picurllist at the same index, then refreshes. Tapping the add cell
 * calls the activity's showHead. The two lists must stay in step, and the context must be one of
 * the two task activities, because the click handler casts to them.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.yz.R;
import com.bm.yz.activity.CreateTaskActivity;
import com.bm.yz.helpother.CreateTaskActivity_6;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

/**
 * 任务图片：已选的图片（点击删除），最后一格添加图片（最多 3 张，旧版 6 张）
 */
public class TaskPicAdapter extends BaseAdapter {
	private Context context;
	private List<Bitmap> picbitmaplist;

	public TaskPicAdapter(Context context, List<Bitmap> picbitmaplist) {
		this.context = context;
		this.picbitmaplist = picbitmaplist;
	}

	/**
	 * Cell limit: 3 when hosted by CreateTaskActivity_6, otherwise 6.
	 */
	private int max() {
		return context instanceof CreateTaskActivity_6 ? 3 : 6;
	}

	@Override
	public int getCount() {
		// Pictures plus one add cell, capped by the limit. With limit 3, two pictures give a count
		// of 3 (two pictures and the add cell). Three pictures also give 3, so the add cell
		// disappears once the limit is reached.
		return Math.min(picbitmaplist.size() + 1, max());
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
			convertView = View.inflate(context, R.layout.item_task_pic, null);
		}
		ImageView item_pic_des = ViewHolder.get(convertView, R.id.item_pic_des);
		ImageView item_pic_lable = ViewHolder.get(convertView, R.id.item_pic_lable);
		// The index just past the last picture is the add cell. Once the cap is reached, that
		// index is never requested.
		if (position == picbitmaplist.size()) {
			item_pic_des.setImageResource(R.mipmap.ic_add_pic);
			item_pic_lable.setVisibility(View.GONE);
		} else {
			item_pic_des.setImageBitmap(picbitmaplist.get(position));
			item_pic_lable.setVisibility(View.VISIBLE);
		}
		// The click handler reads the cell's index back from this tag.
		item_pic_des.setTag(position);
		item_pic_des.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				if (p < picbitmaplist.size()) {
					// The bitmap and its URL are removed at the same index, keeping this list and
					// the activity's picurllist aligned.
					picbitmaplist.remove(p);
					if (context instanceof CreateTaskActivity_6) {
						((CreateTaskActivity_6) context).picurllist.remove(p);
					} else {
						((CreateTaskActivity) context).picurllist.remove(p);
					}
					notifyDataSetChanged();
				} else if (context instanceof CreateTaskActivity_6) {
					((CreateTaskActivity_6) context).showHead();
				} else {
					((CreateTaskActivity) context).showHead();
				}
			}
		});
		return convertView;
	}
}
