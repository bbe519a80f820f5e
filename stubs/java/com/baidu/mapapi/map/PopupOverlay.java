// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The first bitmap of showPopup, centred above its point and raised by yOffset pixels. It becomes
 * its map view's popup when created; a tap on the bitmap calls onClickedPopup(0).
 */
public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popup = this;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmap = bitmaps[0];
		this.point = point;
		this.yOffset = yOffset;
		mapView.invalidate();
	}

	private Rect bounds() {
		Point p = mapView.toPixels(point);
		int left = p.x - bitmap.getWidth() / 2, bottom = p.y - yOffset;
		return new Rect(left, bottom - bitmap.getHeight(), left + bitmap.getWidth(), bottom);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, bounds(), null);
		}
	}

	@Override
	boolean tap(float x, float y, MapView mapView) {
		if (bitmap != null && bounds().contains((int) x, (int) y)) {
			listener.onClickedPopup(0);
			return true;
		}
		return false;
	}
}
