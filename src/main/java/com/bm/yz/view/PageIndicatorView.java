/*
 * The image is mutated so the per-dot alpha changes do not reach other users of the same drawable,
 * and that one drawable is re-bounded and drawn once per page. Changing the page count or the
 * image requests a new layout because the width changes; changing the current page only redraws.
 */
package com.bm.yz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, a dot's width apart, drawn with the given image; the current page's dot is opaque, the
 * others faint.
 */
public class PageIndicatorView extends View {

	private Drawable dot;
	private int totalPage;
	private int currentPage;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageId(int resId) {
		dot = getResources().getDrawable(resId).mutate();
		requestLayout();
		invalidate();
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// n dots with n − 1 gaps of one dot width each: 5 pages of a 10 px dot give (2·5 − 1)·10 =
		// 90 px.
		int width = dot == null || totalPage == 0 ? 0 : (2 * totalPage - 1) * dot.getIntrinsicWidth();
		int height = dot == null ? 0 : dot.getIntrinsicHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dot == null || totalPage == 0) {
			return;
		}
		int w = dot.getIntrinsicWidth();
		int h = dot.getIntrinsicHeight();
		// Centres the row in whatever width the parent granted; if that is narrower than needed,
		// left goes negative and the end dots are clipped.
		int left = (getWidth() - (2 * totalPage - 1) * w) / 2;
		int top = (getHeight() - h) / 2;
		for (int i = 0; i < totalPage; i++) {
			dot.setBounds(left, top, left + w, top + h);
			dot.setAlpha(i == currentPage ? 255 : 90);
			dot.draw(canvas);
			left += 2 * w;
		}
	}
}
