// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

/**
 * Told which bitmap of a popup was tapped.
 */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
