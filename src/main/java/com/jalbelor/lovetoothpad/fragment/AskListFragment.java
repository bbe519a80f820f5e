/*
 * Shows the question list of one category by delegating the whole view to a new AskListView, and
 * reports page start and page end to the analytics agent.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbelor.lovetoothpad.AskListView;
import com.umeng.analytics.MobclickAgent;

/**
 * Questions of one category; the arguments ("bean", optional "askPage") go to AskListView.
 */
public class AskListFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh AskListView is built each time the view is created, and the fragment's arguments
		// are passed to it unchanged.
		return new AskListView().getContentView(inflater, getActivity(), this, getArguments());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AskListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AskListFragment");
	}
}
