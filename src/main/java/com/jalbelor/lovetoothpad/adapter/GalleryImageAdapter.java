/*
 * Shows a gallery of images whose files are looked up in the local cache by URL, with a bundled
 * default picture used when a file can't be decoded. Each item is scaled to the gallery height and
 * keeps its aspect ratio. Every item other than the one at selectId is drawn at half size.
 * setSelectId refreshes the gallery when the selection changes.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.utile.CacheUtile;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {
	private ArrayList<String> arrayList;
	private Activity activity;
	private int selectId;
	private float galleryWidth;
	private float galleryHeight;

	public GalleryImageAdapter(Activity activity, ArrayList<String> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		Bitmap bitmap = null;
		if (convertView == null) {
			imageView = new ImageView(activity);
		} else {
			imageView = (ImageView) convertView;
			bitmap = (Bitmap) imageView.getTag();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc(); // 加快内存回收
			}
		}
		String pathName = CacheUtile.urlToPath(arrayList.get(position));
		bitmap = BitmapFactory.decodeFile(pathName);
		if (bitmap == null) {
			// 手机上找不到
			bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.hospital_photo_default);
		} else {
			// Only bitmaps decoded from files go into the tag, so the shared default bitmap is
			// never recycled by the branch above.
			imageView.setTag(bitmap);
		}
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// 固定显示尺寸
		int w = (int) ((galleryHeight * bitmap.getWidth()) / bitmap.getHeight());
		int h = (int) galleryHeight;
		int intPosition = Math.abs(position - selectId);
		if (intPosition == 0) {
			imageView.setLayoutParams(new Gallery.LayoutParams(w, h));
		} else {
			imageView.setLayoutParams(new Gallery.LayoutParams(w / 2, h / 2));
		}
		return imageView;
	}

	public int getSelectId() {
		return selectId;
	}

	public void setSelectId(int selectId) {
		// The gallery is refreshed only when the selection actually changes, so setting the same
		// value again does not redraw every item.
		if (this.selectId != selectId) {
			this.selectId = selectId;
			notifyDataSetChanged();
		}
	}

	public float getGalleryWidth() {
		return galleryWidth;
	}

	public void setGalleryWidth(float galleryWidth) {
		this.galleryWidth = galleryWidth;
	}

	public float getGalleryHeight() {
		return galleryHeight;
	}

	public void setGalleryHeight(float galleryHeight) {
		this.galleryHeight = galleryHeight;
	}

}
