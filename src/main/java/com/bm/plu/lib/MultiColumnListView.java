/*
 * Builds a vertical ScrollView content that holds one horizontal row of two equal-weight columns.
 * Each adapter item view goes into whichever column has the smallest measured total height so far.
 * The adapter's observer rebuilds every column on any change or invalidation, and hands each
 * position the view it used last time. Scrolling down until the viewport's bottom reaches the
 * content's bottom calls the load-more listener once. loadingMore then blocks further calls until
 * onLoadMoreComplete clears it. The content layout is protected so subclasses can add views above
 * the row.
 */
package com.bm.plu.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling list of the adapter's items laid out in two columns, each item going to the shorter
 * column. Scrolling to the bottom asks the OnLoadMoreListener for more, once until
 * onLoadMoreComplete.
 */
public class MultiColumnListView extends ScrollView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** The scrolled content, holding the row of columns. */
	protected final LinearLayout content;
	/**
	 * Exactly two columns; the per-column width and the shortest-column search in fill both derive
	 * from this length.
	 */
	private final LinearLayout[] columns = new LinearLayout[2];
	private final List<View> itemViews = new ArrayList<View>();
	private ListAdapter adapter;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMore;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 makes the row split its width evenly between the columns.
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the previous adapter so its changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	/** Lays out the adapter's items again, handing each its former view to reuse. */
	private void fill() {
		// A snapshot of the previous views lets getView for position i receive the view last used
		// for i as its convert view.
		List<View> old = new ArrayList<View>(itemViews);
		itemViews.clear();
		int[] heights = new int[columns.length];
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		// Before the first layout getWidth is 0, so the screen width is used instead; for example,
		// a 1080 px screen gives each column 540 px.
		int width = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) / columns.length;
		for (int i = 0; i < adapter.getCount(); i++) {
			int shortest = 0;
			for (int c = 1; c < columns.length; c++) {
				// Strict less-than keeps the lower index on ties, so with equal heights the next
				// item goes to column 0; heights {300, 250} send it to column 1.
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			View view = adapter.getView(i, i < old.size() ? old.get(i) : null, columns[shortest]);
			columns[shortest].addView(view);
			// Measured at the column width with unbounded height, so the item's real height can
			// feed the shortest-column choice before any layout pass.
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[shortest] += view.getMeasuredHeight();
			itemViews.add(view);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Fires only on downward scroll (t grows) once the visible bottom t + height reaches the
		// content height; a view 800 px tall over 2000 px of content triggers at t >= 1200.
		if (onLoadMoreListener != null && !loadingMore && t > oldt && t + getHeight() >= content.getHeight()) {
			loadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}
}
