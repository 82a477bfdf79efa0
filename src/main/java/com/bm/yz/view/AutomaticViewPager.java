package com.bm.yz.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.yz.YzApplication;
import com.bm.yz.bean.PicBean;

import java.util.List;

/**
 * Picture slideshow: start shows the pictures, turns them by itself and keeps a row of dots (one
 * item layout per picture) that marks the shown one.
 */
public class AutomaticViewPager extends AutoScrollViewPager {

	private float scale;

	public AutomaticViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param dotLayout the dot row, filled with one dotItemLayout per picture
	 * @param dotViewId the view in dotItemLayout whose background shows focusedRes or normalRes
	 * @param scale the pager's height as a part of its width; 0 keeps the height of the layout
	 */
	public void start(final Context context, int interval, final LinearLayout dotLayout, int dotItemLayout,
			final int dotViewId, final int focusedRes, final int normalRes, final List<PicBean> pics, float scale) {
		this.scale = scale;
		// Measured again so the new scale is applied.
		requestLayout();
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// pics is read live. A change in its size needs notifyDataSetChanged on the
				// adapter.
				return pics.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				YzApplication.getInstance().setDelfaltNetworkImage(pics.get(position).url, image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		dotLayout.removeAllViews();
		for (int i = 0; i < pics.size(); i++) {
			// Every dot item must contain dotViewId, or markDot fails.
			dotLayout.addView(LayoutInflater.from(context).inflate(dotItemLayout, dotLayout, false));
		}
		// Replaces any page change listener set before.
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(dotLayout, dotViewId, focusedRes, normalRes, position);
			}
		});
		// onPageSelected does not fire for the first page, so its dot is marked here.
		markDot(dotLayout, dotViewId, focusedRes, normalRes, 0);
		setInterval(interval);
		// The first turn also waits one interval.
		startAutoScroll(interval);
	}

	private static void markDot(LinearLayout dotLayout, int dotViewId, int focusedRes, int normalRes, int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			dotLayout.getChildAt(i).findViewById(dotViewId).setBackgroundResource(i == position ? focusedRes : normalRes);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (scale > 0) {
			// A width of 720 with scale 0.5 gives an exact height of 360.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * scale), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
