/*
 * Binds a list of DoctorBean objects to rows that show a name, an introduction and a remote image,
 * with a delete button on each row. In edit mode the button asks ISSConnect to cancel the favorite
 * for that doctor, drops the row from the list at once and refreshes. The server reply later
 * reaches iResultCancelFavorite, which shows a toast and, on success, calls the overridable
 * onDeleted hook. The isEdit flag is read on every bind.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.DoctorBean;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.view.RemoteImageView;

import java.util.ArrayList;

public class DoctorListAdapter extends BaseAdapter {
	private Activity activity = null;
	/**
	 * This is the caller's own list object, kept by reference, so deleting a row here also shrinks
	 * the caller's list.
	 */
	private ArrayList<DoctorBean> arrayListDoctorBean = null;
	/**
	 * Decides whether rows show their delete button. setEdit and changeEdit do not refresh the
	 * list, so the caller must call notifyDataSetChanged for the change to appear.
	 */
	private boolean isEdit;

	public DoctorListAdapter(Activity activity,
			ArrayList<DoctorBean> arrayListDoctorBean) {
		this.activity = activity;
		this.arrayListDoctorBean = arrayListDoctorBean;
	}

	@Override
	public int getCount() {
		return arrayListDoctorBean == null ? 0 : arrayListDoctorBean.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null guard here, unlike getCount, so this needs a non-null list.
		return arrayListDoctorBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle. Its child views are cached
		// in a ViewHolder stored as the tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.doctor_list_item, null);
			holder = new ViewHolder();
			holder.imageViewDoctor = (RemoteImageView) convertView
					.findViewById(R.id.imageViewDoctor);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.textViewIntroduce = (TextView) convertView
					.findViewById(R.id.textViewIntroduce);
			holder.btnDel = (Button) convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any failure while binding is only logged. Fields not reached keep whatever the recycled
		// row showed; a null introduction shows as empty.
		try {
			DoctorBean doctorBean = arrayListDoctorBean.get(position);
			holder.textViewName.setText(doctorBean.getName());
			// Each "&nbsp;" in the introduction is shown as eight spaces.
			holder.textViewIntroduce.setText(doctorBean.getIntr() == null ? "" : doctorBean
					.getIntr().replaceAll("&nbsp;", "        "));
			holder.imageViewDoctor.setImageUrl(doctorBean.getUrl());
		} catch (Exception e) {
			e.printStackTrace();

		}

		// A new listener is set on every bind, so a recycled row's button deletes the position
		// that row shows now.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoctorBean bean = arrayListDoctorBean.get(position);
				ISSConnect connectC = new ISSConnect(activity, "",
						iResultCancelFavorite);
				// The row is removed and redrawn right away, before the server answers. A failed
				// reply only shows a toast and does not put the row back.
				connectC.cancelFavorite(1, Integer.valueOf(bean.getId()));
				arrayListDoctorBean.remove(position);
				notifyDataSetChanged();
			}
		});

		holder.btnDel.setVisibility(isEdit == true ? View.VISIBLE : View.GONE);

		return convertView;
	}

	class ViewHolder {
		public RemoteImageView imageViewDoctor;
		public TextView textViewName;
		public TextView textViewIntroduce;
		public Button btnDel;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void changeEdit() {
		isEdit = !isEdit;
	}

	/**
	 * Handles cancel-favorite replies. A success field equal to 1 counts as success. Any other
	 * value shows the reply's message field as a toast.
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
	 * This is an empty hook for subclasses. It runs only after a successful reply, when the row is
	 * already gone.
	 */
	protected void onDeleted() {

	}
}
