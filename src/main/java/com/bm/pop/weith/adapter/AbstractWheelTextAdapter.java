/*
 * Supplies wheel item views that show the text from getItemText, reusing a convert view when one
 * is given. Without one it inflates itemResource, or, when that is 0, builds a centered TextView
 * with vertical padding and the configured color and size. The text then goes to the view found by
 * itemTextResource, or to the view itself when that id is 0. Empty places get the same kind of
 * view with empty text, and observers are kept in a DataSetObservable.
 */
package com.bm.pop.weith.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items show a text: a layout (itemResource) with its text view
 * (itemTextResource), or without a layout a TextView styled by setTextColor and setTextSize.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private Context context;
	private int itemResource;
	private int itemTextResource;
	private int textColor = 0xFF333333;
	/**
	 * Applied in sp, and only to TextViews this adapter builds itself.
	 */
	private int textSize = 18;
	private final DataSetObservable observers = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return withText(convertView, parent, getItemText(index));
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return withText(convertView, parent, "");
	}

	private View withText(View convertView, ViewGroup parent, CharSequence text) {
		View view = convertView;
		// Color and size setters affect only views built after the call; reused views keep their
		// earlier style.
		if (view == null && itemResource != 0) {
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
		} else if (view == null) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// 8 dp top and bottom; at density 2 that is 16 px each, which adds to every item's
			// measured height.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
			textView.setTextColor(textColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			view = textView;
		}
		// Id 0 means the item view is itself the TextView, as with the views built above.
		TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		textView.setText(text);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
