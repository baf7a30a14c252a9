// Stand-in for the Baidu map SDK (not served by any registry): hands on the fixes of Android's own LocationManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private final LocationManager manager;
	private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = forwards.get(listener);
		if (forward == null) {
			forward = listener::onLocationChanged;
			forwards.put(listener, forward);
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.getAllProviders().contains(provider)) {
				manager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = forwards.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}
}
