package com.bm.yz.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping setCanScroll(false) turns off; setCurrentItem still turns its pages.
 * As in later support libraries, an adapter set before the pager's first measure fills the pager
 * then: support-v4 r7 fills it at once, which fails for a fragment pager adapter set while the
 * fragment manager is adding the fragment that holds the pager (a section switched to).
 */
public class IndexViewPager extends ViewPager {

	private boolean canScroll = true;
	private boolean measured;
	private PagerAdapter pendingAdapter;
	private int pendingItem = -1;

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (measured) {
			super.setAdapter(adapter);
		} else {
			pendingAdapter = adapter;
		}
	}

	@Override
	public PagerAdapter getAdapter() {
		return pendingAdapter != null ? pendingAdapter : super.getAdapter();
	}

	@Override
	public void setCurrentItem(int item) {
		if (pendingAdapter != null) {
			pendingItem = item;
		} else {
			super.setCurrentItem(item);
		}
	}

	@Override
	public int getCurrentItem() {
		return pendingAdapter != null && pendingItem >= 0 ? pendingItem : super.getCurrentItem();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measured = true;
		if (pendingAdapter != null) {
			PagerAdapter adapter = pendingAdapter;
			pendingAdapter = null;
			super.setAdapter(adapter);
			if (pendingItem >= 0) {
				super.setCurrentItem(pendingItem);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
