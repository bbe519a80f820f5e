// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's callers.
package com.baidu.location;

/**
 * One location fix: latitude and longitude in degrees and the city name (may be null).
 */
public class BDLocation {
	private final double latitude, longitude;
	private final String city;

	public BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
