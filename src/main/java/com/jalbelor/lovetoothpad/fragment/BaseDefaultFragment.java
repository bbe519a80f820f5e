/*
 * Builds the default pane for the sub-fragment area: a centered LinearLayout whose background is
 * img_right_bg, decoded by ImageUtil.getRes within the screen size kept in GlobalData. Subclasses
 * such as AskFragment.AskDefaultFragment call this and add their own children.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.utile.ImageUtil;

public class BaseDefaultFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(mContext);
		
		int sw = GlobalData.getInstance().screenW;
		int sh = GlobalData.getInstance().screenH;
		Bitmap bg = ImageUtil.getRes(mContext, R.drawable.img_right_bg, sw, sh);
		view.setBackgroundDrawable(new BitmapDrawable(bg));
		view.setGravity(Gravity.CENTER);
		
		return view;
	}
}
