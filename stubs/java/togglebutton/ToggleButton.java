// Stand-in for the third-party switch togglebutton.ToggleButton, written for this app: an on/off switch drawn in two
// colours; its state is the view's activated state.
package togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	private static final int ON_COLOR = Color.parseColor("#4ebb7f");
	private static final int OFF_COLOR = Color.parseColor("#dadbda");

	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Unlike the library switch, this one reads no styled attributes from attrs, so its colours
	 * and size cannot be set in layout XML, and a click flips the state at once without the
	 * sliding animation.
	 */
	public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setActivated(!isActivated());
				if (listener != null) {
					listener.onToggle(isActivated());
				}
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	/** Sets the state without calling the listener. */
	public void setToggleOn() {
		setActivated(true);
	}

	public void setToggleOff() {
		setActivated(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float r = h / 2;
		paint.setColor(isActivated() ? ON_COLOR : OFF_COLOR);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isActivated() ? w - r : r, r, r - 2, paint);
	}
}
