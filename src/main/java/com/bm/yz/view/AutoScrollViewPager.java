/*
 * All scheduling goes through schedule, which removes any pending turn before posting a new one,
 * so at most one turn is queued on the main-thread handler. A touch down cancels it; lifting or
 * cancelling the touch, or reattaching to a window, queues it again only after startAutoScroll has
 * been called, and detaching cancels it.
 */
package com.bm.yz.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner ViewPager that, once startAutoScroll is called, turns to the next page every interval
 * (after the last, back to the first). It holds still while touched and while off the window.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000;
	private boolean autoScroll;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			// With one or no pages nothing turns, but the runnable still reschedules itself and so
			// picks up pages added later; with three pages, page 2 wraps to (2 + 1) % 3 = 0.
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			schedule(interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * The first turn waits the given delay; every later turn waits interval.
	 */
	public void startAutoScroll(int delayTimeInMills) {
		autoScroll = true;
		schedule(delayTimeInMills);
	}

	private void schedule(long delay) {
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, delay);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(turn);
		} else if (autoScroll && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
			schedule(interval);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			schedule(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
