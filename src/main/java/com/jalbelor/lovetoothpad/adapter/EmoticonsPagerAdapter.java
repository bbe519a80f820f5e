/*
 * Splits parallel lists of emoticon paths and their text codes into pages of 28 for a ViewPager.
 * Each page is a GridView backed by an EmoticonsGridAdapter, which gets that page's slice, the
 * page index and the shared key listener. Pages are inflated on demand, added to the pager and
 * returned as their own key, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.jalbelor.lovetoothpad.R;

import java.util.ArrayList;

public class EmoticonsPagerAdapter extends PagerAdapter {
	ArrayList<String> emoticons;// 表情图片路径索引位置
	ArrayList<String> chars;// 表情对应的字符串
	private Context mContext;
	private final static int NO_OF_EMOTICONS_PER_PAGE = 28;// 每页所要显示的表情个数
	EmoticonsGridAdapter.KeyClickListener mListener;

	public EmoticonsPagerAdapter(Context context,
			ArrayList<String> emoticons, ArrayList<String> chars,
			EmoticonsGridAdapter.KeyClickListener mListener) {
		this.emoticons = emoticons;
		this.chars = chars;
		mContext = context;
		this.mListener = mListener;
	}

	/**
	 * This only affects pages created afterwards. Grid adapters that already exist keep the
	 * listener they were built with.
	 */
	public void setListener(EmoticonsGridAdapter.KeyClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public int getCount() {
		// The count rounds up so a partial last page still counts: 60 emoticons give ceil(60 /
		// 28.0) = 3 pages.
		return (int) (Math.ceil(emoticons.size()
				/ (double) NO_OF_EMOTICONS_PER_PAGE));
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.emoticons_grid, null);
		int initialPosition = position * NO_OF_EMOTICONS_PER_PAGE;// 截取i*NO_OF_EMOTICONS_PER_PAGE数据

		ArrayList<String> emoticonsInAPage = new ArrayList<String>();
		ArrayList<String> charsInAPage = new ArrayList<String>();
		// Copies at most 28 entries, starting at position * 28 and stopping at the end of
		// emoticons, so page 2 of 60 covers indices 56 to 59. chars is read with the same index,
		// so it must be at least as long as emoticons.
		for (int i = initialPosition; i < initialPosition
				+ NO_OF_EMOTICONS_PER_PAGE && i < emoticons.size(); i++) {
			emoticonsInAPage.add(emoticons.get(i));
			charsInAPage.add(chars.get(i));
		}
		GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);
		EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(mContext,
				emoticonsInAPage, charsInAPage, position, mListener);
		grid.setAdapter(adapter);

		((ViewPager) collection).addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
