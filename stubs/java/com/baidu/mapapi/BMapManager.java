// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Engine handle of the map SDK. The stand-in needs no engine: init always succeeds.
 */
public class BMapManager {

	public BMapManager(Context context) { }

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public void stop() { }
}
