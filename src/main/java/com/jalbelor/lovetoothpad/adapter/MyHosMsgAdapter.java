/*
 * Lists MyHosMsgBean messages with their content, a formatted time and a new badge, and shows mark
 * and delete buttons on each row in edit mode. Both buttons share one click listener. The listener
 * finds the message through the button's tag and the action through the view id, then calls
 * markMyHosMsg through ISSConnect with an operation code. The list and the message status change
 * only inside the reply handler, after a result arrives.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.MyHosMsgBean;
import com.jalbelor.lovetoothpad.client.IResultHandler;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;

import java.util.ArrayList;

public class MyHosMsgAdapter extends BaseAdapter {

	private boolean isEdit = false;

	private Activity activity;
	private ArrayList<MyHosMsgBean> dataList;

	public MyHosMsgAdapter(Activity activity, ArrayList<MyHosMsgBean> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	/**
	 * Replaces the list without refreshing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setDataList(ArrayList<MyHosMsgBean> dataList) {
		this.dataList = dataList;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean getEdit() {
		return this.isEdit;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null. The listener reaches a row's message through the button tags
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// No holder is kept, so the child views are looked up by id on every bind.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.myhositem, null);
		}
		MyHosMsgBean bean = dataList.get(position);
		TextView contentText = (TextView) convertView
				.findViewById(R.id.contentText);
		contentText.setText(bean.getContent());

		TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
		timeText.setText(JsonParserLocal.disposeTime(bean.getDate()));
		TextView newLogo = (TextView) convertView.findViewById(R.id.newLogo);

		Button markBtn = (Button) convertView.findViewById(R.id.markBtn);
		Button delBtn = (Button) convertView.findViewById(R.id.delBtn);

		if (markBtn != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) markBtn.getLayoutParams();
			// Sizes the button to the row height. A view that has not been laid out yet, such as a
			// freshly inflated one, has height 0, so its button keeps its own height.
			lp.height = convertView.getHeight() > 0 ? convertView.getHeight()
					: RelativeLayout.LayoutParams.WRAP_CONTENT;
			markBtn.setLayoutParams(lp);
			markBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			markBtn.setOnClickListener(clickListener);
			// The click listener acts on the bean stored in this tag, so the tag is reset on every
			// bind to match the row a recycled view now shows.
			markBtn.setTag(bean);

			// A status of 4 hides the new badge, and any other status shows it. The button label
			// changes to match.
			if (bean.getStatus() == 4) {
				markBtn.setText("设为未读");
				newLogo.setVisibility(View.GONE);
			} else {
				markBtn.setText("设为已读");
				newLogo.setVisibility(View.VISIBLE);
			}

		}
		if (delBtn != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) delBtn.getLayoutParams();
			lp.height = convertView.getHeight() > 0 ? convertView.getHeight()
					: RelativeLayout.LayoutParams.WRAP_CONTENT;
			delBtn.setLayoutParams(lp);
			delBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			delBtn.setOnClickListener(clickListener);
			delBtn.setTag(bean);

		}
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final MyHosMsgBean bean = (MyHosMsgBean) v.getTag();
			if (v.getId() == R.id.delBtn) {
				if (bean != null) {
					ISSConnect con = new ISSConnect(activity, "",
							new IResultHandler() {

								@Override
								public void OnResult(String jsonStr) {
									Toast.makeText(activity, "删除成功",
											Toast.LENGTH_SHORT).show();
									dataList.remove(bean);
									notifyDataSetChanged();
								}
							});

					// Sends operation 16 for this message. The row is removed from dataList by
					// bean object, not by position, and only once a result arrives.
					con.markMyHosMsg(String.valueOf(bean.getId()), 16);
				}

			} else if (v.getId() == R.id.markBtn) {
				if (bean != null) {

					// Toggles between two codes: a status of 4 sends 8, and any other status sends
					// 4. The captured op is written into the bean when the reply arrives, so the
					// next bind shows the new label and badge.
					final int op = bean.getStatus() == 4 ? 8 : 4;
					ISSConnect con = new ISSConnect(activity, "",
							new IResultHandler() {

								@Override
								public void OnResult(String jsonStr) {
									bean.setStatus(op);
									notifyDataSetChanged();
									
								}
							});
					con.markMyHosMsg(String.valueOf(bean.getId()), op);
				}
			}

		}
	};
}
