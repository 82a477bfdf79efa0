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
	a stateHolder;
	a.a_2 handler;
	public LocationManager locationManager = null;
	LocationListener periodicListener = new e(this);
	LocationListener locationListener = new f(this);
	private final GpsStatus.Listener gpsStatusListener = new g(this);

	/** 供GPS状态监听转发卫星状态变化 **/
	static void access$4600(GpsLocationHelper helper, int what, GpsStatus gpsStatus) {
		helper.onGpsStatusChanged(what, gpsStatus);
	}

	GpsLocationHelper(Context context, LocationManager locationManager, a.a_2 handler, a stateHolder) {
		this.context = context;
		this.locationManager = locationManager;
		this.stateHolder = stateHolder;
		this.handler = handler;
	}

	/** 设置GPS定位参数，更新定位 **/
	void requestUpdates(long gpsMinTime, float gpsMinDistance) {
		try {
			Looper mainLooper = this.context.getMainLooper();
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			this.locationManager.addGpsStatusListener(this.gpsStatusListener);
			this.locationManager.requestLocationUpdates("gps", gpsMinTime, gpsMinDistance, this.locationListener, mainLooper);
			this.locationManager.requestLocationUpdates("gps", 5000L, 0.0F, this.periodicListener, mainLooper);
		} catch (SecurityException securityException) {
			Message message = new Message();
			AMapLocation location = new AMapLocation("");
			AMapLocException exception = new AMapLocException("获取基站/WiFi信息为空或失败");
			location.setAMapException(exception);
			location.setProvider("gps");
			message.obj = location;
			message.what = 100;
			if (this.handler != null)
				this.handler.sendMessage(message);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	void release() {
	}

	/** 关闭GPS监听 **/
	void removeUpdates() {
		if (this.locationListener != null)
			this.locationManager.removeUpdates(this.locationListener);
		if (this.gpsStatusListener != null)
			this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
		if (this.periodicListener != null)
			this.locationManager.removeUpdates(this.periodicListener);
	}

	/** 卫星信号改变监听 **/
	private void onGpsStatusChanged(int what, GpsStatus gpsStatus) {
		if (what == 4) {
			int maxSatellites = gpsStatus.getMaxSatellites();
			Iterator iterator = gpsStatus.getSatellites().iterator();
			int num = 0;
			while (true) {
				if ((!iterator.hasNext()) || (num > maxSatellites))
					break;
				GpsSatellite satellite = (GpsSatellite) iterator.next();
				if (satellite.usedInFix())
					num++;
			}
			if (num >= 3)
				this.stateHolder.i = SystemClock.elapsedRealtime();
		} else if ((what != 1) && (what == 2)) {
			this.stateHolder.b(false);
		}
	}
}
