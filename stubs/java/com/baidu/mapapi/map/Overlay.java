// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Something drawn on a MapView. Subclasses draw and take taps through the two package hooks.
 */
public class Overlay {

	void draw(Canvas canvas, MapView mapView) { }

	/** Returns whether the tap at view pixel (x, y) was consumed. */
	boolean tap(float x, float y, MapView mapView) { return false; }
}
