/*
 * Wraps the first AdapterView or ScrollView child with a header above it and a footer below it.
 * The header sits at a negative top margin equal to its own height, hiding it above the view;
 * pulling changes that margin, which slides the whole column, so a pull up pushes the header
 * further up and reveals the footer. onInterceptTouchEvent takes over a drag once it passes the
 * touch slop at the matching edge, and onTouchEvent then moves the margin and, on release, either
 * starts a refresh or snaps back. While refreshing, no new pull starts until the matching complete
 * method is called.
 */
package com.bm.yz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.yz.R;

/**
 * 下拉刷新、上拉加载更多的容器：内容（列表或 ScrollView）在顶部时下拉出现头部，松开后刷新；
 * 在底部时上拉出现底部，松开后加载更多。数据到达后调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * States of the current drag; pull stays PULL_NONE until a drag is taken over.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private View header, footer, headerArrow;
	private ProgressBar headerSpinner, footerSpinner;
	private TextView headerText, footerText;
	private int headerHeight, footerHeight;
	private View content;
	private int touchSlop;
	private int downY;
	private int pull = PULL_NONE;
	private boolean refreshing;
	private boolean pullDownAble = true;
	/** 没有更多数据，不再上拉加载 */
	private boolean end;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Picks the first AdapterView or ScrollView child in layout order; with none, content
		// stays null and both edges count as reached.
		for (int i = 0; i < getChildCount() && content == null; i++) {
			if (getChildAt(i) instanceof AdapterView || getChildAt(i) instanceof ScrollView) {
				content = getChildAt(i);
			}
		}
		header = inflate(getContext(), R.layout.pull_to_refresh_header, null);
		headerArrow = header.findViewById(R.id.ptr_id_arrow);
		headerSpinner = (ProgressBar) header.findViewById(R.id.ptr_id_spinner);
		headerText = (TextView) header.findViewById(R.id.ptr_id_text);
		// Measured unconstrained before adding, since its height must be known now to set the
		// negative margin that hides it.
		headerHeight = measureHeight(header);
		// The header is added at index 0 and the footer last, so the column is header, inflated
		// children, footer.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(header, 0, params);
		footer = inflate(getContext(), R.layout.load_view, null);
		footerSpinner = (ProgressBar) footer.findViewById(R.id.pb_load_more);
		footerText = (TextView) footer.findViewById(R.id.tv_loaing);
		footerHeight = measureHeight(footer);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	private static int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		// Raw screen Y is used so the distance stays right while the view itself moves under the
		// finger as its margin changes.
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// A pull down needs the header listener, pullDownAble and content at its top; a pull
			// up needs the footer listener, end unset and content at its bottom. Once pull is set,
			// the rest of the gesture goes to onTouchEvent.
			if (y - downY > touchSlop && pullDownAble && onHeaderRefreshListener != null && atTop()) {
				pull = PULL_DOWN;
			} else if (downY - y > touchSlop && !end && onFooterRefreshListener != null && atBottom()) {
				pull = PULL_UP;
			}
		}
		return pull != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (pull == PULL_NONE) {
			return super.onTouchEvent(e);
		}
		// Finger travel is halved as resistance: a 200 px drag moves the column 100 px, and a
		// refresh needs the halved distance to reach the header or footer height.
		int distance = ((int) e.getRawY() - downY) / 2;
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (pull == PULL_DOWN) {
				// The margin rises from −headerHeight as the finger goes down; at distance ≥
				// headerHeight the header is fully shown and the text turns to the release label.
				setHeaderMargin(Math.max(distance, 0) - headerHeight);
				headerText.setText(distance >= headerHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else {
				// distance is clamped to −footerHeight..0 and added below the header's hidden
				// margin, so the column rises by at most the footer height.
				setHeaderMargin(Math.max(Math.min(distance, 0), -footerHeight) - headerHeight);
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			// pull is reset before any listener runs, so the next gesture starts with no drag in
			// progress.
			int released = pull;
			pull = PULL_NONE;
			if (released == PULL_DOWN && distance >= headerHeight) {
				refreshing = true;
				// A refresh from the top clears end and shows the footer again, so loading more
				// works after returning to the first page.
				end = false;
				footer.setVisibility(VISIBLE);
				// Margin 0 keeps the header in view while refreshing.
				setHeaderMargin(0);
				headerArrow.setVisibility(GONE);
				headerSpinner.setVisibility(VISIBLE);
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (released == PULL_UP && -distance >= footerHeight) {
				refreshing = true;
				// Holds the column raised by the footer height so the footer stays in view while
				// loading.
				setHeaderMargin(-headerHeight - footerHeight);
				footerSpinner.setVisibility(VISIBLE);
				footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				onFooterRefreshListener.onFooterRefresh(this);
			} else {
				setHeaderMargin(-headerHeight);
			}
		}
		return true;
	}

	private boolean atTop() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top; otherwise item 0 must be the first visible one
			// with its top not above the top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content == null || content.getScrollY() <= 0;
	}

	private boolean atBottom() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			return list.getChildCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		// content here is a ScrollView, the only other type onFinishInflate picks; the bottom is
		// reached when its child's height fits within scrollY plus the view's height.
		return content == null || ((ScrollView) content).getChildAt(0).getHeight() <= content.getScrollY() + content.getHeight();
	}

	/**
	 * Only the header's margin moves; everything below it in the column follows.
	 */
	private void setHeaderMargin(int topMargin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
	}

	/** 下拉刷新的数据已到，收起头部 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		end = false;
		setHeaderMargin(-headerHeight);
		headerArrow.setVisibility(VISIBLE);
		headerSpinner.setVisibility(GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}

	/** 加载更多的数据已到，收起底部 */
	public void onFooterRefreshComplete() {
		refreshing = false;
		setHeaderMargin(-headerHeight);
		footerSpinner.setVisibility(GONE);
		footerText.setText(R.string.pull_to_refresh_footer_release_label);
	}

	/** 已是最后一页：上拉不再加载，回到第一页后恢复 */
	public void isEnd() {
		end = true;
	}

	/**
	 * INVISIBLE rather than GONE keeps the footer's space, so the raised margin used while loading
	 * still matches.
	 */
	public void setFooterTipsVisible(boolean visible) {
		footer.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setPullDownAble(boolean pullDownAble) {
		this.pullDownAble = pullDownAble;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}
}
