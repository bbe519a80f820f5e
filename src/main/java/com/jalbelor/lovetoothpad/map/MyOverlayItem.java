/*
 * Baidu map overlay item that also carries an image path or URL, null until setImgUrl is called,
 * which MyOverlay reads for its popup.
 */
package com.jalbelor.lovetoothpad.map;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyOverlayItem extends OverlayItem {

	private String imgUrl;

	public MyOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
