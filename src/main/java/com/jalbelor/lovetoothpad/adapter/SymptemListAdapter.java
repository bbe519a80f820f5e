package com.jalbelor.lovetoothpad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.bean.SymptemBean;

import java.util.ArrayList;

/**
 * Symptom items of a tooth. Items whose id is SECTAG are section headers, drawn on grey.
 */
public class SymptemListAdapter extends BaseAdapter {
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
		this.list = list;
	}

	@Override
	public int getCount() {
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
		TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
		SymptemBean.SymItemBean item = list.get(position);
		boolean sec = SECTAG.equals(item.getId());
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		tv.setText(item.getText());
		tv.setPadding(pad, sec ? pad / 2 : pad, pad, sec ? pad / 2 : pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sec ? 14 : 17);
		tv.setTextColor(sec ? Color.DKGRAY : Color.parseColor("#484848"));
		tv.setBackgroundColor(sec ? Color.parseColor("#e0e0e0") : Color.TRANSPARENT);
		return tv;
	}
}
