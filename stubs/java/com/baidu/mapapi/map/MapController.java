// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Centre and zoom level of a MapView; changing either redraws the map.
 */
public class MapController {
	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		mapView.invalidate();
	}

	public float getZoom() {
		return zoom;
	}

	public GeoPoint getCenter() {
		return center;
	}
}
