/*
 * Tracks GPS fixes for a location client by registering three Android LocationManager listeners
 * and turning satellite-status events into shared fix state. requestUpdates registers a status
 * listener plus two GPS update listeners, all delivered on the main looper, and removeUpdates
 * unregisters the same three. Satellite events come back through dispatchGpsStatus into
 * onGpsStatusChanged. That method writes the last-fix timestamp and the GPS-on flag into the
 * shared GpsState. When location permission is refused, an error AMapLocation is posted to the
 * FixHandler instead of updates starting.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

/**
 * GPS定位
 * 
 */
public class GpsLocationHelper {
	Context context;
	/**
	 * Shared with other GPS code: onGpsStatusChanged writes lastGpsFix and the GPS-on flag here.
	 */
	GpsState stateHolder;
	/**
	 * Receives the error message built in requestUpdates when permission is refused; may be null,
	 * in which case nothing is sent.
	 */
	GpsState.FixHandler handler;
	public LocationManager locationManager = null;
	LocationListener periodicListener = new GpsPeriodicListener(this);
	LocationListener locationListener = new LocationForwarder(this);
	private final GpsStatus.Listener gpsStatusListener = new GpsStatusForwarder(this);

	/** 供GPS状态监听转发卫星状态变化 **/
	static void dispatchGpsStatus(GpsLocationHelper helper, int what, GpsStatus gpsStatus) {
		// Static bridge so the separate GpsStatusForwarder class can reach the private
		// onGpsStatusChanged.
		helper.onGpsStatusChanged(what, gpsStatus);
	}

	GpsLocationHelper(Context context, LocationManager locationManager, GpsState.FixHandler handler, GpsState stateHolder) {
		this.context = context;
		this.locationManager = locationManager;
		this.stateHolder = stateHolder;
		this.handler = handler;
	}

	/** 设置GPS定位参数，更新定位 **/
	void requestUpdates(long gpsMinTime, float gpsMinDistance) {
		try {
			// Updates are delivered on the main looper whichever thread calls this.
			Looper mainLooper = this.context.getMainLooper();
			// Gives the calling thread a Looper before any listener is registered, because
			// registration may run on a background thread.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			this.locationManager.addGpsStatusListener(this.gpsStatusListener);
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance, this.locationListener, mainLooper);
			// A second GPS request with a fixed 5000 ms interval and 0 m distance runs alongside
			// the caller's settings, so periodicListener keeps getting updates even when
			// gpsMinTime or gpsMinDistance are large.
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0.0F, this.periodicListener, mainLooper);
		} catch (SecurityException securityException) {
			// Without location permission, the handler gets a message with what = 100 carrying an
			// AMapLocation whose provider is GPS and whose exception is set.
			Message message = new Message();
			AMapLocation location = new AMapLocation("");
			AMapLocException exception = new AMapLocException("获取基站/WiFi信息为空或失败");
			location.setAMapException(exception);
			location.setProvider(LocationManager.GPS_PROVIDER);
			message.obj = location;
			message.what = 100;
			if (this.handler != null)
				this.handler.sendMessage(message);
		} catch (Throwable throwable) {
			// Any other failure is printed and swallowed, so the caller cannot tell whether
			// registration succeeded.
			throwable.printStackTrace();
		}
	}

	void release() {
	}

	/** 关闭GPS监听 **/
	void removeUpdates() {
		// Unregisters exactly the three listeners added in requestUpdates.
		if (this.locationListener != null)
			this.locationManager.removeUpdates(this.locationListener);
		if (this.gpsStatusListener != null)
			this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
		if (this.periodicListener != null)
			this.locationManager.removeUpdates(this.periodicListener);
	}

	/** 卫星信号改变监听 **/
	private void onGpsStatusChanged(int what, GpsStatus gpsStatus) {
		if (what == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			// The loop stops once num exceeds getMaxSatellites, which caps the count. For example,
			// with 5 satellites of which 3 are used in the fix, num reaches 3 and the loop ends
			// when the iterator runs out.
			int maxSatellites = gpsStatus.getMaxSatellites();
			Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
			int num = 0;
			while (true) {
				if ((!iterator.hasNext()) || (num > maxSatellites))
					break;
				GpsSatellite satellite = iterator.next();
				if (satellite.usedInFix())
					num++;
			}
			// A fix counts only when at least 3 satellites contribute. lastGpsFix is stamped with
			// elapsedRealtime, so it is unaffected by wall-clock changes.
			if (num >= 3)
				this.stateHolder.lastGpsFix = SystemClock.elapsedRealtime();
		} else if (what == GpsStatus.GPS_EVENT_STOPPED) {
			// When the GPS engine stops, the shared state is marked off.
			this.stateHolder.setGpsOn(false);
		}
	}
}
