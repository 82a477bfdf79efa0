package com.bm.yz.view;

import android.content.Context;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping setCanScroll(false) turns off; setCurrentItem still turns its pages.
 */
public class IndexViewPager extends ViewPager {

	private boolean canScroll = true;
	private boolean measured;

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The pages are made at the first layout, as newer ViewPagers do: this r7 ViewPager makes them as soon
	 * as it is in a window, and a fragment pager adapter could then not run its transaction while the
	 * fragment holding the pager is being added. ViewPager makes no pages while it has no window token.
	 */
	@Override
	public IBinder getWindowToken() {
		// measured is never cleared, so after the first measure the real token is returned.
		return measured ? super.getWindowToken() : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measured = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While scrolling is off, touches go on to the children and the parent, and a swipe does
		// not move the pager.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
