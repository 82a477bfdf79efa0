// Stand-in for the AMap map SDK, written for this app: the map's state (markers, camera, the user's position) and
// the app's listeners; MapView draws it and calls them.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public static final int LOCATION_TYPE_LOCATE = 1;
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {

		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {

		void onMapLoaded();
	}

	public interface InfoWindowAdapter {

		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target;
	float zoom = 10f;
	LatLng myLocation;
	OnMarkerClickListener markerClickListener;
	OnInfoWindowClickListener infoWindowClickListener;
	OnMarkerDragListener markerDragListener;
	OnMapLoadedListener mapLoadedListener;
	InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean locating;
	private int myLocationType = LOCATION_TYPE_LOCATE;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			if (myLocationType == LOCATION_TYPE_LOCATE)
				target = myLocation;
			view.refresh();
		}
	};

	AMap(MapView view) {
		this.view = view;
		uiSettings = new UiSettings(view);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.refresh();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.refresh();
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		view.refresh();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** turns the location layer on (the source is activated) or off (deactivated) */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !locating && locationSource != null) {
			locating = true;
			locationSource.activate(myLocationListener);
		} else if (!enabled && locating) {
			locating = false;
			locationSource.deactivate();
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** the my-location button: locate anew */
	void relocate() {
		if (locating) {
			locationSource.deactivate();
			locationSource.activate(myLocationListener);
		}
	}
}
