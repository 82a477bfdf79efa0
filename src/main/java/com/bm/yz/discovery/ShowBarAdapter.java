/*
 * Binds ShowBarBean entries to item_show rows that show a short name on a colored badge, a title
 * and the content. Tapping a row opens ShowListActivity_6 with that entry's id and title. The
 * adapter reads the list it was given by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package com.bm.yz.discovery;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.bean.ShowBarBean;
import com.bm.yz.utils.ViewHolder;

import java.util.List;

public class ShowBarAdapter extends BaseAdapter {

	private Context mContext = null;

	private List<ShowBarBean> list;
	/**
	 * Badge backgrounds cycle by row position, so position 7 gets 7 % 5 = 2, which is show_green.
	 */
	private final int[] leftImg = { R.mipmap.show_orange, R.mipmap.show_yellow, R.mipmap.show_green, R.mipmap.show_blue, R.mipmap.show_red };

	public ShowBarAdapter(Context context, List<ShowBarBean> list) {
		this.mContext = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a new row is inflated.
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.item_show, null);

		TextView tv_left = ViewHolder.get(convertView, R.id.tv_left);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);

		tv_left.setText(list.get(position).shortName);
		tv_title.setText(list.get(position).title);
		tv_content.setText(list.get(position).content);
		// Because the badge color depends on position, a recycled view is always repainted for its
		// new row.
		tv_left.setBackgroundResource(leftImg[position % leftImg.length]);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry is read from the list when the row is clicked, not when it is bound.
				mContext.startActivity(new Intent(mContext, ShowListActivity_6.class)
						.putExtra("postBarId", list.get(position).id)
						.putExtra("title", list.get(position).title));
			}
		});
		
		return convertView;
	}

}
