/*
 * Callback that XImageButton invokes on its handler thread once a background-decoded asset has
 * become its background.
 */
package com.jalbelor.lovetoothpad.view;

/**
 * 
 * <p>
 * @Description: XImageButton监听事件
 */
public interface XImageButtonListener {

	public void onLoadImageOk();

}
