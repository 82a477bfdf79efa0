// Stand-in for Fresco's SimpleDraweeView, written for this app: an ImageView whose picture is loaded from its URI
// by Universal Image Loader (set up by YzApplication), keeping an optional width/height ratio.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

	private float aspectRatio;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageURI(Uri uri) {
		// A null URI throws here; Fresco accepts null and shows no image.
		ImageLoader.getInstance().displayImage(uri.toString(), this);
	}

	/** width / height; the height follows the measured width. */
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aspectRatio > 0) {
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
		}
	}
}
