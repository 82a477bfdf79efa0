package com.bm.yz;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's LocationManager refuses GpsStatus listeners from SDK 31 on, which a device does only for apps
 * targeting SDK 31 or later; for this app (target 22) a device keeps them, as GpsLocationHelper needs.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {

	/**
	 * Listeners are kept only so a later remove has an entry to drop.
	 */
	private final Set<GpsStatus.Listener> gpsListeners = new HashSet<GpsStatus.Listener>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		// Always accepts, whatever the SDK level; the set stores a repeated listener only once.
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}
}
