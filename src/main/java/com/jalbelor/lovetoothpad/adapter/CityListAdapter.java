/*
 * Adapts a flat list of strings for a city picker. Every row is inflated from one layout that
 * holds both a header text and a city text, and getView shows exactly one of them, depending on
 * whether the string is a header marker. The list is held by reference, so the owner's changes
 * show after notifyDataSetChanged.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;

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
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.city_list_item, null);
			holder = new ViewHolder();
			holder.textViewHead = (TextView) convertView.findViewById(R.id.textViewHead);
			holder.textViewCity = (TextView) convertView.findViewById(R.id.textViewCity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String s = list.get(position);
		// A header is "热门" or a single uppercase ASCII letter such as "B"; "北京" or "b" is a city
		// row.
		boolean head = s.equals("热门") || (s.length() == 1 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z');
		holder.textViewHead.setText(s);
		holder.textViewCity.setText(s);
		// Both visibilities are set on every bind because a recycled row may last have shown the
		// other kind.
		holder.textViewHead.setVisibility(head ? View.VISIBLE : View.GONE);
		holder.textViewCity.setVisibility(head ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		public TextView textViewHead;
		public TextView textViewCity;
	}
}
