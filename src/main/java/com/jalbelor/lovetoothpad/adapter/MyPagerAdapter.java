/*
 * Wraps a list of prebuilt page views for a ViewPager. A page's view is added to the pager when
 * the page is instantiated and removed when it is destroyed, and the view itself serves as the
 * page's key object.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Pages of ready-made views. The list is read live, so the owner may change it in place and call
 * notifyDataSetChanged; every page is then rebuilt.
 */
public class MyPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public MyPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View view = views.get(position);
		((ViewPager) collection).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returned for every page, so no page ever keeps its old position after a data change.
		return POSITION_NONE;
	}
}
