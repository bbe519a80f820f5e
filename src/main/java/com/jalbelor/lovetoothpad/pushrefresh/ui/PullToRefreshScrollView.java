/*
 * A ScrollView that tracks the pull-down refresh state and keeps the last-updated label. The owner
 * calls onPullDownRefreshComplete when loading finishes and setLastUpdatedLabel to record the
 * time.
 */
package com.jalbelor.lovetoothpad.pushrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that keeps a pull-down refresh state and the "last updated" label of its header.
 */
public class PullToRefreshScrollView extends ScrollView {

	/**
	 * Starts as NONE and becomes RESET after a refresh completes.
	 */
	private ILoadingLayout.State mState = ILoadingLayout.State.NONE;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keeps the time of the last refresh as the view's description. */
	public void setLastUpdatedLabel(CharSequence label) {
		setContentDescription(label);
	}

	/** Ends a pull-down refresh: the state goes back to RESET. */
	public void onPullDownRefreshComplete() {
		mState = ILoadingLayout.State.RESET;
	}
}
