// Stand-in for the AMap map SDK, written for this app: draws no map tiles, only the map's markers (as child views
// placed around the camera's target), the info window of a tapped marker and the my-location button; taps and
// drags on them call the app's listeners.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.List;

public class MapView extends FrameLayout {

	private static final String CAMERA = "com.amap.api.maps.MapView.camera";
	/** one frame of a marker's icon animation, in ms */
	private static final int FRAME = 16;

	private final AMap map;
	private final Paint myLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker infoWindowMarker;
	private View infoWindow;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEDE8DC);
		setWillNotDraw(false);
		myLocationPaint.setColor(Color.BLUE);
		map = new AMap(this);
		// a tap on the map closes the info window
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoWindowMarker = null;
				refresh();
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(CAMERA)) {
			double[] camera = savedInstanceState.getDoubleArray(CAMERA);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
		}
		// The loaded listener fires as soon as the view's message queue reaches this post, since
		// there are no tiles to wait for. The real map calls it only once its map has loaded.
		post(new Runnable() {
			@Override
			public void run() {
				if (map.mapLoadedListener != null)
					map.mapLoadedListener.onMapLoaded();
			}
		});
	}

	/** nothing runs between frames: there is nothing to resume or pause */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (map.target != null)
			outState.putDoubleArray(CAMERA, new double[] { map.target.latitude, map.target.longitude, map.zoom });
	}

	/**
	 * The real MapView releases its map and rendering resources here. This stub only turns the
	 * location layer off, which deactivates the app's location source.
	 */
	public void onDestroy() {
		map.setMyLocationEnabled(false);
	}

	/** builds the views anew from the map's state */
	void refresh() {
		removeAllViews();
		if (!map.markers.contains(infoWindowMarker))
			infoWindowMarker = null;
		for (Marker marker : map.markers)
			addView(markerView(marker), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		infoWindow = null;
		if (infoWindowMarker != null && map.infoWindowAdapter != null) {
			infoWindow = map.infoWindowAdapter.getInfoWindow(infoWindowMarker);
			if (infoWindow == null)
				infoWindow = map.infoWindowAdapter.getInfoContents(infoWindowMarker);
		}
		if (infoWindow != null) {
			final Marker marker = infoWindowMarker;
			infoWindow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (map.infoWindowClickListener != null)
						map.infoWindowClickListener.onInfoWindowClick(marker);
				}
			});
			addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		if (map.getUiSettings().myLocationButtonEnabled) {
			Button locate = new Button(getContext());
			locate.setText("定位");
			locate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					map.relocate();
				}
			});
			addView(locate, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.RIGHT));
		}
		requestLayout();
		invalidate();
	}

	private View markerView(final Marker marker) {
		MarkerOptions options = marker.getOptions();
		ImageView view = new ImageView(getContext());
		List<BitmapDescriptor> icons = options.getIcons();
		if (icons.size() == 1) {
			view.setImageBitmap(icons.get(0).getBitmap());
		} else {
			AnimationDrawable frames = new AnimationDrawable();
			for (BitmapDescriptor icon : icons)
				frames.addFrame(new BitmapDrawable(getResources(), icon.getBitmap()), options.getPeriod() * FRAME);
			view.setImageDrawable(frames);
			frames.start();
		}
		view.setTag(marker);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker))
					return;
				infoWindowMarker = marker;
				refresh();
			}
		});
		if (options.isDraggable())
			view.setOnTouchListener(new OnTouchListener() {
				private float downX;
				private float downY;
				private LatLng start;
				private boolean dragging;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getRawX();
						downY = event.getRawY();
						start = marker.getPosition();
						dragging = false;
						return true;
					case MotionEvent.ACTION_MOVE:
						float dx = event.getRawX() - downX;
						float dy = event.getRawY() - downY;
						if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
							return true;
						if (!dragging && map.markerDragListener != null)
							map.markerDragListener.onMarkerDragStart(marker);
						dragging = true;
						marker.setPosition(new LatLng(start.latitude - dy / scale(), start.longitude + dx / scale()));
						requestLayout();
						if (map.markerDragListener != null)
							map.markerDragListener.onMarkerDrag(marker);
						return true;
					case MotionEvent.ACTION_UP:
						if (!dragging)
							v.performClick();
						else if (map.markerDragListener != null)
							map.markerDragListener.onMarkerDragEnd(marker);
						return true;
					}
					return false;
				}
			});
		return view;
	}

	/** pixels per degree at the camera's zoom */
	private float scale() {
		// Latitude and longitude get the same pixels per degree here, so the projection is flat,
		// not the Mercator projection of the real map, whose latitude spacing grows toward the
		// poles. At zoom 10 this is 256 * 1024 / 360, about 728 px per degree.
		return (float) (256 * Math.pow(2, map.zoom) / 360);
	}

	/** where the camera looks: its target, else the first marker */
	private LatLng centre() {
		if (map.target != null)
			return map.target;
		return map.markers.isEmpty() ? new LatLng(0, 0) : map.markers.get(0).getPosition();
	}

	private float x(LatLng point) {
		return getWidth() / 2f + (float) (point.longitude - centre().longitude) * scale();
	}

	private float y(LatLng point) {
		return getHeight() / 2f - (float) (point.latitude - centre().latitude) * scale();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View infoWindowAnchor = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getTag() instanceof Marker))
				continue;
			Marker marker = (Marker) child.getTag();
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int childLeft = Math.round(x(marker.getPosition()) - marker.getOptions().getAnchorU() * width);
			int childTop = Math.round(y(marker.getPosition()) - marker.getOptions().getAnchorV() * height);
			child.layout(childLeft, childTop, childLeft + width, childTop + height);
			if (marker == infoWindowMarker)
				infoWindowAnchor = child;
		}
		if (infoWindow != null && infoWindowAnchor != null) {
			int width = infoWindow.getMeasuredWidth();
			int height = infoWindow.getMeasuredHeight();
			int windowLeft = (infoWindowAnchor.getLeft() + infoWindowAnchor.getRight() - width) / 2;
			infoWindow.layout(windowLeft, infoWindowAnchor.getTop() - height, windowLeft + width,
					infoWindowAnchor.getTop());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (map.myLocation != null)
			canvas.drawCircle(x(map.myLocation), y(map.myLocation), 12, myLocationPaint);
	}
}
