// Stand-in for the Baidu map SDK (not served by any registry): network and key state callbacks (never called here).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
