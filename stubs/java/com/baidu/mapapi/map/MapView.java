// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain map view without tiles: it keeps its centre, zoom and overlays, draws a flat background
 * with the overlays on top (the popup last), and hands a tap to the popup, then to the overlays
 * from the top one down.
 */
public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** The popup created last for this view. */
	PopupOverlay popup;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void onResume() { }

	public void onPause() { }

	/**
	 * Does nothing here, so no zoom buttons appear, unlike the SDK's MapView, which shows its
	 * built-in zoom controls when enabled.
	 */
	public void setBuiltInZoomControls(boolean enabled) { }

	public void refresh() {
		invalidate();
	}

	/** Pixels per microdegree: about 0.111 m per microdegree and 2^(18 - zoom) m per pixel. */
	private double scale() {
		return 0.111 * Math.pow(2, controller.getZoom() - 18);
	}

	/** View pixel of a point; the centre is in the middle of the view. */
	Point toPixels(GeoPoint p) {
		GeoPoint c = controller.getCenter();
		return new Point((int) (getWidth() / 2 + (p.getLongitudeE6() - c.getLongitudeE6()) * scale()),
				(int) (getHeight() / 2 - (p.getLatitudeE6() - c.getLatitudeE6()) * scale()));
	}

	GeoPoint fromPixels(float x, float y) {
		GeoPoint c = controller.getCenter();
		return new GeoPoint((int) (c.getLatitudeE6() - (y - getHeight() / 2) / scale()),
				(int) (c.getLongitudeE6() + (x - getWidth() / 2) / scale()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4DA);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
		if (popup != null) {
			popup.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX(), y = event.getY();
			if (popup != null && popup.tap(x, y, this)) {
				return true;
			}
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).tap(x, y, this)) {
					return true;
				}
			}
		}
		return true;
	}
}
