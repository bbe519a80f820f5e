/*
 * Gives every activity that extends it a device-id helper that reads the Wi-Fi MAC address through
 * the application context.
 */
package com.jalbelor.lovetoothpad;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's activities. Adds the Wi-Fi MAC address used as the device id when
 * registering.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * The Wi-Fi MAC address, or "" when Wi-Fi reports none.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Each step can yield null (no Wi-Fi service, no connection info, no address), so the
		// chain falls through to "" instead of throwing.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}
}
