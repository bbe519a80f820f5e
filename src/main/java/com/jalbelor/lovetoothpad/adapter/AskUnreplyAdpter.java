/*
 * Lists the user's own questions that have no reply yet, each row showing the question text, a
 * relative time from lasttime and the current user's avatar. Rows are recycled through a
 * ViewHolder stored as the view tag. The avatar URL is read from CacheUtile under the key
 * myFaceurl on every bind, so every row shows the same picture.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.QuestionBean;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.view.EmojiTextView;
import com.jalbelor.lovetoothpad.view.RemoteImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AskUnreplyAdpter extends BaseAdapter {
	private Activity activity;
	private ArrayList<QuestionBean> listQuestionBean;

	public AskUnreplyAdpter(Activity activity,
			ArrayList<QuestionBean> listQuestionBean) {
		this.activity = activity;
		this.listQuestionBean = listQuestionBean;
	}

	@Override
	public int getCount() {
		return listQuestionBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listQuestionBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView=activity.getLayoutInflater().inflate(R.layout.ask_unreply_list_item, null);
			holder = new ViewHolder();
			holder.imageViewUser = (RemoteImageView) convertView
					.findViewById(R.id.imageViewUser);
			holder.textViewAsk = (EmojiTextView) convertView
					.findViewById(R.id.textViewAsk);
			holder.textViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QuestionBean bean = listQuestionBean.get(position);
		holder.textViewAsk.setText(bean.getContent());

		// A lasttime that does not match this pattern only prints the stack trace; date stays null
		// and the time text is left empty.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd kk:mm:ss");
		Date date = null;
		try {
			date = format.parse(bean.getLasttime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String ndate = "";
		if (date != null) {
			Date d = new Date();

			// A stored time in the future makes this negative, which falls into the first bucket
			// and shows 刚刚.
			long xTime = d.getTime() - date.getTime(); // 时间戳差值
			SimpleDateFormat Nformat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat Hformat = new SimpleDateFormat("HH:mm");
			// Example: a difference of 3000000 ms is under one hour and shows "50 分钟前".
			if (xTime < 60 * 1000) {
				ndate = "刚刚";
			} else if (xTime < 3600 * 1000) {
				// Integer division truncates, so 119999 ms reads 1 分钟前; 60000 ms is the smallest
				// value that reaches this branch.
				ndate = ((xTime / 1000 / 60) + " 分钟前");
			} else if (xTime < 3600 * 24 * 1000) {
				ndate = "今天 " + Hformat.format(date);
			} else if (xTime < 3600 * 24 * 1000 * 2) {
				ndate = "昨天 " + Hformat.format(date);
			} else {
				ndate = Nformat.format(date);
			}
		}
		holder.textViewTime.setText(ndate);

		// Read on each bind rather than once, so a changed cached avatar URL appears on the next
		// redraw without building a new adapter.
		String url = CacheUtile.getUserInfo("myFaceurl");
		holder.imageViewUser.setDefaultImage(R.drawable.nouser_icon);
		holder.imageViewUser.setImageUrl(url);

		return convertView;
	}

	class ViewHolder {
		public RemoteImageView imageViewUser;
		public EmojiTextView textViewAsk;
		public TextView textViewTime;

	}
}
