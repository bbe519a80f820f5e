// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

/**
 * Reports network and key-permission problems of the map engine.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
