// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's callers.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Device stand-in: start() reports one fix, taken from the system properties stub.lat, stub.lon
 * and optional stub.city, to the registered listeners on the main looper unless stop() came
 * first. Without stub.lat or stub.lon there is no fix and no callback.
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Reports at most one fix per start whatever scanSpan is, unlike the SDK, which repeats at
	 * that interval when it is 1000 ms or more.
	 */
	public void start() {
		started = true;
		String lat = System.getProperty("stub.lat"), lon = System.getProperty("stub.lon");
		if (lat == null || lon == null) {
			return;
		}
		final BDLocation fix = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon),
				System.getProperty("stub.city"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(fix);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
