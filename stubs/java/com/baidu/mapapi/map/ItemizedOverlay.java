// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Items drawn with one marker, its bottom centre on each item's point. A tap on a marker calls
 * onTap(index); a tap elsewhere calls onTap(point, mapView).
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public void addItem(T item) {
		items.add(item);
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Rect bounds(T item, MapView mapView) {
		Point p = mapView.toPixels(item.getPoint());
		int w = Math.max(marker.getIntrinsicWidth(), 1), h = Math.max(marker.getIntrinsicHeight(), 1);
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (T item : items) {
			marker.setBounds(bounds(item, mapView));
			marker.draw(canvas);
		}
	}

	@Override
	boolean tap(float x, float y, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			if (bounds(items.get(i), mapView).contains((int) x, (int) y) && onTap(i)) {
				return true;
			}
		}
		return onTap(mapView.fromPixels(x, y), mapView);
	}
}
