/*
 * Shows the photos of one album, passed as a serialized extra, in a grid and lets the user toggle
 * up to count of them. Selected paths are kept in order of selection in paths. Both the click
 * handler and the adapter read that list, so every toggle redraws the grid to update the check
 * marks. Confirming returns the list under "path" with a result code chosen from the caller's
 * comefrom value; back finishes without setting a result.
 */
package com.bm.yz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.yz.Label;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.bean.PhotoAibum;
import com.bm.yz.bean.PhotoItem;
import com.bm.yz.utils.DPIUtil;
import com.bm.yz.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册中的图片，最多选择 count 张，路径以 "path" 返回
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ibt_top_back;
	private TextView tv_center, tv_right;
	private GridView photo_gridview;
	private PhotoAibum aibum;
	private int from;
	private int count;
	private ArrayList<String> paths = new ArrayList<String>();
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YzApplication.getInstance().activityList.add(this);
		setContentView(R.layout.activity_photoalbum_gridview);
		aibum = (PhotoAibum) getIntent().getSerializableExtra("aibum");
		// comefrom defaults to -1 and count to 1, so without extras the result code is 20 and only
		// one photo can be chosen.
		from = getIntent().getIntExtra("comefrom", -1);
		count = getIntent().getIntExtra("count", 1);
		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		ibt_top_back.setVisibility(View.VISIBLE);
		ibt_top_back.setImageResource(R.mipmap.ic_back);
		ibt_top_back.setOnClickListener(this);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText(aibum.getName());
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.ok);
		tv_right.setOnClickListener(this);
		photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdapter(aibum.getBitList());
		photo_gridview.setAdapter(adapter);
		photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = aibum.getBitList().get(position).getPath();
				// Tapping a selected photo deselects it even at the limit, while a new pick at the
				// limit is refused with a toast and nothing is redrawn. For example, with count 3
				// and three photos chosen, a fourth tap shows the toast, and tapping one of the
				// three drops the selection to 2.
				if (paths.contains(path)) {
					paths.remove(path);
				} else if (paths.size() >= count) {
					Toast.makeText(PhotoActivity.this, "最多只能选择" + count + "张图片", Toast.LENGTH_SHORT).show();
					return;
				} else {
					paths.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent();
			intent.putExtra("path", paths);
			// A caller that sent Label.XIANGCE as comefrom gets that value back as the result
			// code; any other caller gets 20.
			setResult(from == Label.XIANGCE ? Label.XIANGCE : 20, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		private List<PhotoItem> items;
		/**
		 * Cell height is a third of the screen width in pixels, e.g. a screen 1080 px wide gives
		 * cells 360 px tall.
		 */
		private int size = DPIUtil.getScreenMetrics(PhotoActivity.this).widthPixels / 3;

		PhotoAdapter(List<PhotoItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PhotoActivity.this, R.layout.photoalbum_gridview_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.photo_img_view);
			ImageView select = (ImageView) convertView.findViewById(R.id.photo_select);
			image.getLayoutParams().height = size;
			String path = items.get(position).getPath();
			ImageLoader.getInstance().displayImage("file://" + path, image, ImageUtils.getDelOptions());
			// The check state is read from paths on each bind, so a recycled view never keeps a
			// stale mark.
			select.setImageResource(paths.contains(path) ? R.mipmap.xuanze : R.mipmap.weixuanze);
			return convertView;
		}
	}
}
