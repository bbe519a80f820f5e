// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * One marked point with a title.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	/**
	 * The snippet is dropped here, unlike the SDK, which keeps it.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
