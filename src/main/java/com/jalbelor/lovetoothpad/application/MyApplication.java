/*
 * Holds app-wide state in the single Application instance. onCreate records the version name,
 * creates the location client and stores each non-null fix it receives. Callers configure and
 * start updates with setLocationOption and startLocation, and a background lookup may supply an IP
 * position through setIPposi. getNowCity, getlat and getlon prefer the latest fix and fall back to
 * the IP position, while quickCache and popCache pass objects between screens by key.
 */
package com.jalbelor.lovetoothpad.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.jalbelor.lovetoothpad.bean.AYPosition;
import com.jalbelor.lovetoothpad.bean.HospitalCityBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application object: version name, an in-memory cache for handing objects between fragments, the
 * shared map manager and city list, and the device position (location fix, else the IP position).
 */
public class MyApplication extends Application {
	public static String VERSIONNAME = "";
	/**
	 * Set in onCreate, so it is null before the application has been created.
	 */
	private static MyApplication instance;

	public ArrayList<HospitalCityBean> arrayListCityBean;
	public BMapManager mBMapManager;

	/**
	 * A later quickCache under the same key replaces the earlier value.
	 */
	private HashMap<String, Object> cache = new HashMap<String, Object>();
	private LocationClient mLocClient;
	/**
	 * volatile so that a write from the location callback or the background IP lookup is seen by
	 * getters on other threads.
	 */
	private volatile BDLocation location;
	private volatile AYPosition ipPosi;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			// On failure VERSIONNAME stays "".
			VERSIONNAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mLocClient = new LocationClient(this);
		// Null results are ignored, so a failed update never erases the last good fix.
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation loc) {
				if (loc != null) {
					location = loc;
				}
			}
		});
	}

	public void quickCache(String key, Object value) {
		cache.put(key, value);
	}

	/** Returns the value and removes it. */
	public Object popCache(String key) {
		return cache.remove(key);
	}

	/** Returns the value and keeps it. */
	public Object popCache_N(String key) {
		return cache.get(key);
	}

	public void setLocationOption(boolean openGps) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		// Coordinates are requested in bd09ll, and a new fix is requested every 5000 ms.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
	}

	public void startLocation() {
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	public void stopLocation() {
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	/** Position looked up from the IP address; called on a background thread. */
	public void setIPposi(AYPosition posi) {
		ipPosi = posi;
	}

	/** City of the location fix, else of the IP position, else null. */
	public String getNowCity() {
		// Each field is copied once into a local, so the checks and the returned value come from
		// the same snapshot even if a callback writes in between.
		BDLocation loc = location;
		AYPosition ip = ipPosi;
		if (loc != null && loc.getCity() != null) {
			return loc.getCity();
		}
		// A fix that has no city falls back to the IP position's city.
		return ip == null ? null : ip.city;
	}

	public double getlat() {
		BDLocation loc = location;
		AYPosition ip = ipPosi;
		// Unlike getNowCity, any fix is used here even without a city. The IP position keeps
		// latitude in y and longitude in x, and with neither source the result is 0.
		return loc != null ? loc.getLatitude() : ip != null ? ip.y : 0;
	}

	public double getlon() {
		BDLocation loc = location;
		AYPosition ip = ipPosi;
		return loc != null ? loc.getLongitude() : ip != null ? ip.x : 0;
	}

	/** Map SDK state callbacks; only logged. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.i("MyApplication", "map network state " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.i("MyApplication", "map permission state " + iError);
		}
	}
}
