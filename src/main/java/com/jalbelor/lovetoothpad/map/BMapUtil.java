/*
 * Renders views into bitmaps for use on the map.
 */
package com.jalbelor.lovetoothpad.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Map helpers.
 */
public class BMapUtil {

	/**
	 * Measures and lays out a view that is not attached to a window at its natural size and draws
	 * it into a new bitmap (at least 1 x 1).
	 */
	public static Bitmap getBitmapFromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		// A view measuring 0 wide or 0 high would make createBitmap throw, so each side is at
		// least 1 pixel.
		int w = Math.max(view.getMeasuredWidth(), 1), h = Math.max(view.getMeasuredHeight(), 1);
		// Layout must run before draw so that the view and its children have positions.
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
