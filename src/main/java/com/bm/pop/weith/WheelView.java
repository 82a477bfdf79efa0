/*
 * Draws the adapter's items as a vertical wheel, with the current item centered between two lines
 * and every item shifted by scrollingOffset. Drags feed doScroll, which moves currentItem by whole
 * item heights and keeps the remainder in the offset. Flings and settling run a Scroller whose
 * positions a 16 ms Handler loop passes to the same doScroll. When motion ends, justify animates
 * to the nearest item, and finishScrolling then reports the end to scroll listeners. The item
 * height comes from measuring item 0 and stays cached until the size changes or the adapter is
 * replaced.
 */
package com.bm.pop.weith;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bm.pop.weith.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling picker: the adapter's items stacked vertically, the current one in the middle between
 * two lines. Dragging or flinging moves through the items and settles on the nearest one.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * Number of item heights the view asks for in onMeasure.
	 */
	private int visibleItems = 5;
	/** How far the items are drawn below their resting place, in pixels. */
	private int scrollingOffset;
	/**
	 * Cached height of item 0; 0 means not yet measured, and getItemHeight then measures again.
	 */
	private int itemHeight;
	private boolean scrolling;
	/**
	 * True while the settling animation runs, so the animation loop ends in finishScrolling
	 * instead of starting another justify.
	 */
	private boolean justifying;
	/**
	 * Last Scroller y seen by the animation; each frame applies only the difference, so it is
	 * reset to 0 before every startScroll or fling.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestures;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint linePaint = new Paint();
	/**
	 * Views kept by drawing slot, so each slot's previous view becomes the convert view for its
	 * next use.
	 */
	private final List<View> itemViews = new ArrayList<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the Scroller to the current time and returns false once
			// it has finished.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, 16);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling or settle, so the finger takes over from the
				// current position.
				scroller.forceFinished(true);
				handler.removeCallbacks(animation);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current y, so negating it gives the
				// finger's downward movement, which moves the items down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				handler.postDelayed(animation, 16);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int h = getItemHeight();
				if (h > 0) {
					// This is the top edge of the current item's slot, shifted by the offset; with
					// view height 250, item height 50 and offset 10 it is 110, so a tap at y 215
					// lands floor(105/50) = 2 items after the current one.
					int top = getHeight() / 2 - h / 2 + scrollingOffset;
					int index = currentItem + (int) Math.floor((e.getY() - top) / h);
					if (index >= 0 && index < viewAdapter.getItemsCount()) {
						for (OnWheelClickedListener listener : clickingListeners) {
							listener.onItemClicked(WheelView.this, index);
						}
					}
				}
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/** A new list starts at its first item; setCurrentItem then moves it and reports the change. */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Clearing the cached height and views makes the next measure size the wheel from the new
		// adapter's first item.
		viewAdapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		itemHeight = 0;
		itemViews.clear();
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indexes and a missing adapter are ignored and change nothing.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		scrollingOffset = 0;
		changeCurrent(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void changeCurrent(int index) {
		// Listeners hear only real changes, and receive both the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void doScroll(int delta) {
		int h = getItemHeight();
		if (h == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so each full item height of offset moves one
		// item either way; offset 130 with item height 50 gives steps 2, current 5 becomes 3 and
		// the offset drops to 30.
		int steps = scrollingOffset / h;
		int index = currentItem - steps;
		int count = viewAdapter.getItemsCount();
		// Scrolling past either end pins to the first or last item, drops the offset and stops the
		// Scroller so a fling does not keep pushing.
		if (index < 0 || index >= count) {
			index = index < 0 ? 0 : count - 1;
			scrollingOffset = 0;
			scroller.forceFinished(true);
		} else {
			scrollingOffset -= steps * h;
		}
		changeCurrent(index);
		invalidate();
	}

	/** Moves the nearest item to the middle. */
	private void justify() {
		int h = getItemHeight();
		int distance = -scrollingOffset;
		// An offset over half an item settles onto the neighbor instead of back, unless the
		// current item is already at that end; with item height 50 and offset 30 the distance is
		// 20, bringing the offset to 50, which doScroll turns into the previous item at offset 0.
		if (scrollingOffset > h / 2 && currentItem > 0) {
			distance = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
			distance = -h - scrollingOffset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		// The Scroller runs for 300 ms, and the animation runnable applies its deltas frame by
		// frame.
		scroller.startScroll(0, 0, 0, distance, 300);
		handler.postDelayed(animation, 16);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		gestures.onTouchEvent(event);
		// Settling starts on finger up only when no fling is running; a fling settles after it
		// finishes.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Item 0 is measured with unbounded height, and its height is used for every item.
			itemHeight = itemView(0, 0, 0).getMeasuredHeight();
		}
		return itemHeight;
	}

	/** The view of an item (or of an empty place past the ends), measured to the wheel's width. */
	private View itemView(int index, int slot, int height) {
		// The slot's previous view, if any, is offered to the adapter for reuse.
		View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
		// Indexes past either end get the adapter's empty item, so blank places show beyond the
		// first and last items.
		View view = index >= 0 && index < viewAdapter.getItemsCount() ? viewAdapter.getItem(index, convert, null)
				: viewAdapter.getEmptyItem(convert, null);
		if (view == null) {
			return null;
		}
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (slot < itemViews.size()) {
			itemViews.set(slot, view);
		} else {
			itemViews.add(view);
		}
		int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(width, height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The view is never attached, so it is laid out at the origin and onDraw places it by
		// translating the canvas.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = getItemHeight();
		// Width follows item 0's measured width, and resolveSize fits it and visibleItems item
		// heights to the parent's limits; five items of 48 px ask for 240 px.
		int width = h > 0 ? itemViews.get(0).getMeasuredWidth() : 0;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(h * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width can change item heights, so the cached height is dropped and measured again.
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		if (h == 0) {
			return;
		}
		// Top of the center slot, where the two lines are drawn.
		int top = getHeight() / 2 - h / 2;
		// One extra item on each side covers the partly visible edges; with view height 250, item
		// 50 and offset 0, items current-3 through current+4 are drawn.
		int first = currentItem - (top + scrollingOffset) / h - 1;
		int last = currentItem + (getHeight() - top - scrollingOffset) / h + 1;
		for (int i = first; i <= last; i++) {
			// Slot i - first keeps reuse stable across frames, and passing h forces every item to
			// the same height.
			View view = itemView(i, i - first, h);
			if (view != null) {
				canvas.save();
				canvas.translate(0, top + scrollingOffset + (i - currentItem) * h);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}
}
