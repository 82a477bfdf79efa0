/*
 * Adds a pull-down header above the columns. At the top of the scroll, a downward drag past the
 * touch slop is intercepted, and the header height follows half the finger's travel. Releasing
 * with the header at least refreshHeight tall locks it at that height, shows the loading text and
 * calls the refresh listener; a shorter pull collapses it. While refreshing is set, touches go to
 * the normal scroll handling until onRefreshComplete clears it and hides the header.
 */
package com.bm.plu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.yz.R;

/**
 * MultiColumnListView that, pulled down far enough at its top and let go, shows a loading header
 * and calls the OnRefreshListener; onRefreshComplete hides the header.
 */
public class MultiColumnPullToRefreshListView extends MultiColumnListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final int refreshHeight;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY;

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 60 dp in pixels; at density 3 it is 180 px, so the finger must travel 360 px to
		// reach it.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Index 0 puts the header above the column row, and height 0 keeps it hidden until pulled.
		content.addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The start point is recorded in dispatchTouchEvent so it is known even when a child,
			// not this view, handles the down event.
			downY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking over the gesture here lets onTouchEvent receive the rest of a downward pull that
		// began on an item.
		if (!refreshing && getScrollY() == 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing && getScrollY() == 0) {
			int pulled = header.getLayoutParams().height;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Halved, so the header grows at half the finger's speed.
				int pull = (int) (ev.getY() - downY) / 2;
				// Once a header is showing, moving back up keeps consuming events and clamps the
				// height to 0 instead of letting the list scroll.
				if (pull > 0 || pulled > 0) {
					setHeaderHeight(Math.max(pull, 0));
					header.setText(pull >= refreshHeight ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The decision uses the header height left by the last move, not the position of
				// the up event.
				if (pulled >= refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					header.setText(R.string.ptr_loading);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
					return true;
				} else if (pulled > 0) {
					setHeaderHeight(0);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
