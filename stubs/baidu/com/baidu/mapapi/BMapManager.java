// Stand-in for the Baidu map SDK (not served by any registry): the manager; init accepts any key, no service is reached.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
