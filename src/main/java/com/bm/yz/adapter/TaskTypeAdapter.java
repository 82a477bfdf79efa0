/*
 * Shows the eight task types as rows of an icon and a label, taken from two parallel arrays by
 * position. Tapping a row marks it selected and redraws the list so that only that row gets the
 * highlight color. It then passes the position to the listener given at construction.
 */
package com.bm.yz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.utils.ViewHolder;

/**
 * 创建任务时选择任务类型，选中的一项标出
 */
public class TaskTypeAdapter extends BaseAdapter {

	/**
	 * Called after a row tap with the tapped position, 0 to 7.
	 */
	public interface CustomeLisenter {
		void onItemClick(int position);
	}

	private Context context;
	private CustomeLisenter lisenter;
	/**
	 * -1 means nothing is selected yet, so every row starts with the white background.
	 */
	private int selected = -1;
	/**
	 * The arrays are parallel: types[i] goes with lable[i]. getCount uses the icon array's length,
	 * so both arrays must stay the same size.
	 */
	private int[] types = { R.mipmap.tasktype_1, R.mipmap.tasktype_2, R.mipmap.tasktype_3, R.mipmap.tasktype_4, R.mipmap.tasktype_5, R.mipmap.tasktype_6, R.mipmap.tasktype_7, R.mipmap.tasktype_8 };
	private String[] lable = { "学习", "跑腿", "服务", "出点子", "招聘", "拼拼", "交友", "其他" };

	public TaskTypeAdapter(Context context, CustomeLisenter lisenter) {
		this.context = context;
		this.lisenter = lisenter;
	}

	@Override
	public int getCount() {
		return types.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lable, null);
		}
		ImageView lable_cir = ViewHolder.get(convertView, R.id.item_lable_cricle);
		TextView lable_des = ViewHolder.get(convertView, R.id.item_lable_des);
		// The divider in the shared row layout is hidden in this list.
		ViewHolder.get(convertView, R.id.item_lable_line).setVisibility(View.GONE);
		lable_cir.setImageResource(types[position]);
		lable_des.setText(lable[position]);
		convertView.setBackgroundColor(context.getResources().getColor(position == selected ? R.color.choice_bg : R.color.white));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored before notifyDataSetChanged, so the redraw already
				// highlights the new row.
				selected = position;
				notifyDataSetChanged();
				lisenter.onItemClick(position);
			}
		});
		return convertView;
	}
}
