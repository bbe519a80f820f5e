/*
 * Feeds a Gallery with remote images whose URLs the owner puts straight into the public
 * mImageUrlList. Each cell is a RemoteImageView, sized in dp and center-cropped, that is reused
 * when the gallery recycles it.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hospital photo gallery: one RemoteImageView per URL in mImageUrlList, 200 x 150 dp.
 */
public class GalleryAdapter extends BaseAdapter {
	/**
	 * Public and read live, so callers change it directly and must call notifyDataSetChanged for
	 * the gallery to follow.
	 */
	public List<String> mImageUrlList = new ArrayList<String>();
	private Context mContext;

	public GalleryAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mImageUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoteImageView iv = convertView == null ? new RemoteImageView(mContext) : (RemoteImageView) convertView;
		float d = mContext.getResources().getDisplayMetrics().density;
		// The sizes are converted from dp to pixels, e.g. 400 x 300 px at density 2.0.
		iv.setLayoutParams(new Gallery.LayoutParams((int) (200 * d), (int) (150 * d)));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setDefaultImage(R.drawable.hospital_photo_default);
		iv.setImageUrl(mImageUrlList.get(position));
		return iv;
	}
}
