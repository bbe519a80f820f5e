/*
 * Shows a map popup for markers: the constructor binds the image and title views inside a supplied
 * layout, fills them from one item and shows that layout as a bitmap popup at the item's point.
 * Each marker tap refills the same view and replaces the popup. Any click on the popup opens the
 * hospital detail fragment through MainActivity.
 */
package com.jalbelor.lovetoothpad.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.view.RemoteImageView;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;

public class MyOverlay extends ItemizedOverlay<MyOverlayItem> {

	private MapView mapview;
	private Context context;
	private View view;
	private PopupOverlay pop;
	private RemoteImageView tip_img;

	private TextView tip_title;

	public MyOverlay(Drawable marker, MapView mapview, Context context,
			View view, MyOverlayItem item) {
		super(marker, mapview);
		this.mapview = mapview;
		this.context = context;
		this.view = view;
		initView();
		displayValue(item);
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	@Override
	protected boolean onTap(int i) {
		MyOverlayItem item = getItem(i);
		displayValue(item);
		return true;
	}
	
	/**
	 * Field initializers run after super() and before the constructor body, so this listener
	 * already exists when initView builds the popup. The clicked index is ignored, and context
	 * must be a MainActivity or the cast fails.
	 */
	PopupClickListener popListener = new PopupClickListener() {

		@Override
		public void onClickedPopup(int index) {
			((MainActivity) context).userdefinedFragManager(
					1, MainActivity.Alias_HospitalDetailFragment,
					null);
		}
	};

	private void initView() {
		pop = new PopupOverlay(mapview, popListener);
		tip_img = (RemoteImageView) view.findViewById(R.id.tip_img);
		tip_title = (TextView) view.findViewById(R.id.tip_title);
	}

	/**
	 * The item's image URL must be set, since new File throws on a null path. The view is turned
	 * into a bitmap only after the image and title are set, so the popup shows a snapshot of the
	 * current values rather than a live view.
	 */
	private void displayValue(MyOverlayItem item) {
		String imgPath = item.getImgUrl();
		File file = new File(imgPath);
		if (file.exists()) {
			tip_img.setDefaultImage(R.drawable.hospital_photo_default);
			tip_img.isShowOri = true;
			tip_img.setImageUrl(imgPath);
			tip_img.setAdjustViewBounds(true);
			tip_img.setMaxHeight(ImageUtil.dip2px(context, 100));
		} else {// 网络
			tip_img.setDefaultImage(R.drawable.hospital_photo_default);
			tip_img.isShowOri = true;
			tip_img.setImageUrl(item.getImgUrl());
			tip_img.setAdjustViewBounds(true);
			tip_img.setMaxHeight(ImageUtil.dip2px(context, 100));
		}
		tip_title.setText(item.getTitle());

		Bitmap[] marks = new Bitmap[1];
		marks[0] = BMapUtil.getBitmapFromView(view);
		pop.showPopup(marks, item.getPoint(), 32);
	}

}
