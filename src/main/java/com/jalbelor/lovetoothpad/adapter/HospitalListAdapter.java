/*
 * Binds HospitalBean objects to rows that show a name, a formatted distance, a read-only rating
 * bar and a remote photo. The row chosen through selposition is highlighted, and edit mode shows a
 * delete button on each row. Deleting sends a cancel-favorite request through ISSConnect, removes
 * the row from the caller's list right away and refreshes. iResultCancelFavorite then shows the
 * server's answer as a toast and calls the overridable onDeleted only on success.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.DistanceUtil;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.view.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class HospitalListAdapter extends BaseAdapter {
	private Activity activity = null;
	private ArrayList<HospitalBean> arrayList;
	/**
	 * This is a one-based index of the highlighted row: position p is highlighted when selposition
	 * - 1 == p, so a value of 3 marks position 2. The default of -1, and also 0, highlight
	 * nothing.
	 */
	public int selposition = -1;
	/**
	 * Read on every bind to show or hide the delete buttons. setEdit and changeEdit do not refresh
	 * the list themselves.
	 */
	private boolean isEdit;
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	public HospitalListAdapter(Activity activity,
			ArrayList<HospitalBean> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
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

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void changeEdit() {
		isEdit = !isEdit;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.hospital_list_item, null);
			holder.imageView = (RemoteImageView) convertView
					.findViewById(R.id.imageViewHospital);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.textViewDistance = (TextView) convertView
					.findViewById(R.id.textViewDistance);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar1);

			// The rating bar only displays the level. Making it non-clickable and non-focusable
			// keeps it from taking touches or focus away from the list row.
			holder.ratingBar.setClickable(false);// 不可点击
			holder.ratingBar.setFocusable(false);// 不可聚焦
			holder.ratingBar.setFocusableInTouchMode(false);// 不可触摸聚焦
			holder.ratingBar.setLongClickable(false);// 不可长按

			holder.btnDel = (Button) convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The background is set in both branches on every bind, so a recycled row never keeps the
		// highlight of the row it showed before.
		if ((selposition - 1) == position) {
			convertView.setBackgroundColor(activity.getResources().getColor(
					R.color.item_sel_bg));
		} else {
			convertView.setBackgroundColor(activity.getResources().getColor(
					R.color.white));
		}

		final HospitalBean bean = arrayList.get(position);
		DistanceUtil dtu = new DistanceUtil();
		// An empty string is set when there is no distance, so a recycled row does not show the
		// previous hospital's value.
		if (bean.getDist() != null) {
			holder.textViewDistance.setText(dtu.getDistance(bean.getDist()));
		} else {
			holder.textViewDistance.setText("");
		}
		holder.textViewName.setText(bean.getHospital());
		holder.ratingBar.setRating(bean.getLevel());

		// This listener is replaced on every bind, so the position it captures matches the row
		// currently shown.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HospitalBean bean = arrayList.get(position);
				if (bean != null) {
					// The request passes 2 and the bean's id, and the row disappears before the
					// reply arrives. A failed reply only shows a toast.
					ISSConnect connectC = new ISSConnect(activity, "",
							iResultCancelFavorite);
					connectC.cancelFavorite(2, Integer.valueOf(bean.getId()));
					arrayList.remove(position);
					notifyDataSetChanged();
				}
			}
		});

		// 只在编辑可见
		holder.btnDel.setVisibility(isEdit == true ? View.VISIBLE : View.GONE);

		// 图片设置
		holder.imageView.isShowOri = true;
		// The default image and URL are set on each bind, so a recycled row switches to the new
		// hospital's photo. adjustViewBounds keeps the aspect ratio while the height is capped at
		// ImageUtil.dip2px(activity, 100).
		holder.imageView.setDefaultImage(R.drawable.hospital_photo_default);
		holder.imageView.setImageUrl(bean.getPhotourl());
		holder.imageView.setAdjustViewBounds(true);
		holder.imageView.setMaxHeight(ImageUtil.dip2px(activity, 100.0F));

		return convertView;
	}

	private void cacheBitmap(int position, Bitmap bitmap) {
		if (!bitmapCache.containsKey(position)) {
			bitmapCache.put(position, bitmap);
		}
	}

	private void freeBitmap(HashMap<Integer, Bitmap> cache) {

		if (!cache.isEmpty()) {
			for (Bitmap bitmap : cache.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc(); // 加快内存回收
				}
			}
			cache.clear();
		}
	}

	class Holder {
		public RemoteImageView imageView;
		public TextView textViewName;
		public TextView textViewDistance;
		public RatingBar ratingBar;
		public Button btnDel;
	}

	/**
	 * Handles cancel-favorite replies. A success field equal to 1 counts as success. Anything else
	 * shows the reply's message field.
	 */
	private IResult iResultCancelFavorite = new IResult() {

		@Override
		public void OnResult(String jsonStr) {
			int success = JsonParserLocal.getInt(jsonStr,
					JsonParserLocal.success);
			if (success == 1) {
				Toast.makeText(activity, "取消收藏成功", Toast.LENGTH_LONG).show();
				onDeleted();
			} else {
				String message = JsonParserLocal.getString(jsonStr,
						JsonParserLocal.message);
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void OnFail(String errorMsg) {
			Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void OnCacnel() {
			Toast.makeText(activity, "你取消了操作", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * This is an empty hook for subclasses. It is called only after a successful reply, when the
	 * row is already removed.
	 */
	protected void onDeleted() {

	}

}
