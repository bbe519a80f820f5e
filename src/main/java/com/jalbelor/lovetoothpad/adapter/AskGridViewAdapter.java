/*
 * Binds a list of CategoryBean entries to grid cells, each showing the category name, its remote
 * picture and an underline. getView reuses recycled cells through a ViewHolder stored as the view
 * tag. It forces every cell's mainContain height to itemH. It draws the underline in solid colour
 * only for the cell whose position equals the public selectPosition field, so callers that change
 * selectPosition must refresh the adapter for the highlight to move.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.CategoryBean;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.view.RemoteImageView;

import java.util.ArrayList;

public class AskGridViewAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<CategoryBean> arrayListCategorys;
	/**
	 * Public so the owning screen can set it; the starting value 100 matches no position in a grid
	 * of up to 100 cells, so no underline shows until it changes.
	 */
	public int selectPosition = 100;

	public AskGridViewAdapter(Activity activity,
			ArrayList<CategoryBean> arrayListCategorys) {
		this.activity = activity;
		this.arrayListCategorys = arrayListCategorys;
		// Runs after the field initializer of itemH, so the 120 default is always replaced by
		// ImageUtil.dip2px's result for 130 before any cell is built.
		itemH = ImageUtil.dip2px(activity, 130);
	}

	@Override
	public int getCount() {
		return arrayListCategorys.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListCategorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int itemH = 120;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.ask_gridview_item, null);
			holder.textViewItem = (TextView) convertView
					.findViewById(R.id.textViewItem);
			holder.imgItem = (RemoteImageView) convertView
					.findViewById(R.id.imgItem);
			holder.viewUnderline = convertView
					.findViewById(R.id.underLine);
			holder.imgItem.isShowOri = true;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		View mainContain = convertView.findViewById(R.id.mainContain);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainContain
				.getLayoutParams();
		// Applied on every bind, not only at inflation, so recycled cells also get the height and
		// a later change to the public itemH reaches every redrawn cell.
		lp.height = itemH;// 设置每个子项的高度
		mainContain.setLayoutParams(lp);
		holder.textViewItem.setText(arrayListCategorys.get(position).getName());
		holder.imgItem.setImageUrl(arrayListCategorys.get(position).getPic());
		if (selectPosition == position) {
			holder.viewUnderline.setBackgroundColor(Color.parseColor("#2773ba"));
		} else {
			// A fully transparent colour rather than hiding the view, so the underline keeps its
			// space and the row does not shift when the selection moves.
			holder.viewUnderline.setBackgroundColor(Color.parseColor("#00ffffff"));
		}

		return convertView;
	}

	class ViewHolder {
		RemoteImageView imgItem;
		TextView textViewItem;
		View viewUnderline;
	}
	
}
