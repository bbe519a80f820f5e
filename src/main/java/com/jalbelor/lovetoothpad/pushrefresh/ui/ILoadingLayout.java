/*
 * Contract for a pull-to-refresh loading layout: callers drive it through State values, report how
 * far it is pulled through onPull and read its content size.
 */
package com.jalbelor.lovetoothpad.pushrefresh.ui;

public interface ILoadingLayout {
	
	public static enum State {
		/** 空闲空 */
		NONE, 
		/**复位*/
		RESET, 
		/** 下拉刷新 */
		PULL_TO_REFRESH, 
		/** 释放开始刷新 */
		RELEASE_TO_REFRESH, 
		/** 刷新中 */
		REFRESHING, 
		/** 刷新中 (不推荐使用) */
		@Deprecated
		LOADING, 
		/** 没有更多数据 */
		NO_MORE_DATA
	}

	
	public State getState();

	public void setState(State state);
	
	
	public void onPull(float scaleOfLayout);
	
	
	public int getContentSize();
	
}
