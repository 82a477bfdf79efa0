/*
 * Draws its picture through an image matrix: scaled to cover the view plus 20%, then panned by a
 * ValueAnimator that runs 0 to 1 over ten seconds and back, without end. The animation is rebuilt
 * whenever the drawable or the view size changes and cancelled on detach. It needs both a drawable
 * with a known size and a laid-out view, so it starts at whichever of the two comes last.
 */
package com.bm.yz.view.moveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture a fifth larger than needed to cover it and slowly moves it
 * from one corner to the other and back.
 */
public class MovingImageView extends ImageView {

	private static final float EXTRA = 1.2f;
	private static final long SWEEP = 10000;

	private ValueAnimator animator;

	public MovingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		startMoving();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		startMoving();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopMoving();
		super.onDetachedFromWindow();
	}

	private void stopMoving() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private void startMoving() {
		// Cancels any earlier animator so only one updates the matrix.
		stopMoving();
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// Cover scale times 1.2: a 1000×500 image in a 400×400 view gets max(0.4, 0.8)·1.2 = 0.96,
		// so 960×480, overflowing by dx 560 and dy 80.
		final float scale = EXTRA * Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		final float dx = drawable.getIntrinsicWidth() * scale - getWidth();
		final float dy = drawable.getIntrinsicHeight() * scale - getHeight();
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(SWEEP);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				// f 0 shows the image's top-left corner and f 1 moves it by the full overflow to
				// show the bottom-right.
				matrix.postTranslate(-dx * f, -dy * f);
				setImageMatrix(matrix);
			}
		});
		animator.start();
	}
}
