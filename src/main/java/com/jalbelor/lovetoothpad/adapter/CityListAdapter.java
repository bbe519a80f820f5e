package com.jalbelor.lovetoothpad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * City picker rows: "热门" and the group letters are grey header rows, every other row is a city.
 */
public class CityListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> list;

	public CityListAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		String s = list.get(position);
		boolean head = s.equals("热门") || (s.length() == 1 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z');
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		tv.setText(s);
		tv.setPadding(head ? pad : pad * 2, head ? pad / 3 : pad, pad, head ? pad / 3 : pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, head ? 14 : 18);
		tv.setTextColor(head ? Color.DKGRAY : Color.BLACK);
		tv.setBackgroundColor(head ? Color.parseColor("#e0e0e0") : Color.TRANSPARENT);
		return tv;
	}
}
