/*
 * Shows a tooth's symptom items as one list in which header rows and symptom rows share a layout.
 * getView binds the item's text to both TextViews and makes only one visible, chosen by comparing
 * the item id with SECTAG. setData swaps the list, and getCount treats a null list as empty.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.SymptemBean;

import java.util.ArrayList;

/**
 * Symptom items of a tooth. Items whose id is SECTAG are section headers, drawn on grey.
 */
public class SymptemListAdapter extends BaseAdapter {
	/**
	 * This is also the id value the symptom data uses to mark a header item, so changing it
	 * changes which rows become headers.
	 */
	public static final String SECTAG = "sec";
	private Context mContext;
	private ArrayList<SymptemBean.SymItemBean> list;

	public SymptemListAdapter(Context context, ArrayList<SymptemBean.SymItemBean> list) {
		mContext = context;
		this.list = list;
	}

	/**
	 * icon and content describe the whole tooth; the list shows only the items.
	 */
	public void setData(ArrayList<SymptemBean.SymItemBean> list, String icon, String content) {
		// Only the list is kept; the caller still needs notifyDataSetChanged for the rows to
		// refresh.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.symptem_list_item, null);
			holder = new ViewHolder();
			holder.textViewSection = (TextView) convertView.findViewById(R.id.textViewSection);
			holder.textViewSymptom = (TextView) convertView.findViewById(R.id.textViewSymptom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SymptemBean.SymItemBean item = list.get(position);
		// The constant comes first, so a null item id counts as a symptom row instead of throwing.
		boolean sec = SECTAG.equals(item.getId());
		holder.textViewSection.setText(item.getText());
		holder.textViewSymptom.setText(item.getText());
		holder.textViewSection.setVisibility(sec ? View.VISIBLE : View.GONE);
		holder.textViewSymptom.setVisibility(sec ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		public TextView textViewSection;
		public TextView textViewSymptom;
	}
}
