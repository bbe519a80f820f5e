/*
 * Builds one emoticon grid page from two parallel lists: paths gives the asset file drawn in each
 * cell, and chars gives the string reported when that cell is tapped. Cells are plain ImageViews
 * created in code and decoded from assets on every bind. Taps are forwarded to KeyClickListener
 * with the cell's chars entry.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One page of emoticons: each cell shows the asset image at emoticonPaths.get(i), and a tap hands
 * chars.get(i) to the listener.
 */
public class EmoticonsGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> paths;
	private ArrayList<String> chars;
	private KeyClickListener mListener;

	/**
	 * Receives the chars entry of the tapped cell.
	 */
	public interface KeyClickListener {
		void keyClickedIndex(String index);
	}

	public EmoticonsGridAdapter(Context context, ArrayList<String> emoticonPaths,
			ArrayList<String> chars, int pageIndex, KeyClickListener listener) {
		mContext = context;
		paths = emoticonPaths;
		this.chars = chars;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// The count follows paths, so chars must be at least as long, or getItem or a tap on the
		// extra cells throws IndexOutOfBoundsException.
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return chars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		// The cell height is 40 dp in pixels, e.g. 80 px at density 2.0, and the width fills the
		// grid column.
		int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Cleared first so a recycled cell never keeps the previous image if opening the asset
		// fails.
		iv.setImageBitmap(null);
		try {
			InputStream is = mContext.getAssets().open(paths.get(position));
			iv.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A new listener replaces the old one on each bind, so a recycled cell reports its current
		// position.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.keyClickedIndex(chars.get(position));
			}
		});
		return iv;
	}
}
