/*
 * Shows a list of QuestionBean entries, each with doctor, hospital, question, answer, a relative
 * time and a doctor photo, plus a delete button per row in edit mode. Pressing delete asks
 * ISSConnect to cancel the favorite for that question, then drops the row from the shared list at
 * once and redraws, without waiting for the reply. The reply reaches iResultCancelFavorite, which
 * shows a toast and calls the overridable onDeleted hook only on success. setEdit and changeEdit
 * change the delete button's visibility only on the next getView, so callers refresh the adapter
 * after toggling.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.QuestionBean;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.view.EmojiTextView;
import com.jalbelor.lovetoothpad.view.RemoteImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AskListViewAdpter extends BaseAdapter {
	private Activity activity;
	/**
	 * Holds the caller's list itself, not a copy, so the delete handler's removals shrink the
	 * caller's list too.
	 */
	private ArrayList<QuestionBean> listQuestionBean;
	private boolean isEdit = false;

	public AskListViewAdpter(Activity activity,
			ArrayList<QuestionBean> listQuestionBean, boolean isEdit) {
		this.activity = activity;
		this.listQuestionBean = listQuestionBean;
		this.isEdit = isEdit;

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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.ask_listview_item, null);
			holder = new ViewHolder();
			holder.imageViewDoctor = (RemoteImageView) convertView
					.findViewById(R.id.imageViewDoctor);
			holder.textViewQuestion = (EmojiTextView) convertView
					.findViewById(R.id.textViewQuestion);
			holder.textViewAnswer = (TextView) convertView
					.findViewById(R.id.textViewAnswer);
			holder.textViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			holder.textViewDoctor = (TextView) convertView
					.findViewById(R.id.textViewDoctor);
			holder.textViewHospital = (TextView) convertView
					.findViewById(R.id.textViewHospital);
			holder.picLogo = (ImageView) convertView.findViewById(R.id.picLogo);
			holder.btnDel = (Button) convertView.findViewById(R.id.del);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QuestionBean bean = listQuestionBean.get(position);
		holder.textViewDoctor.setText(bean.getFromdoctor());
		holder.textViewQuestion.setText(bean.getContent());
		holder.textViewAnswer.setText(bean.getAnswer());

		// kk reads hours numbered 1-24; a lasttime that fails to parse only prints the stack
		// trace, leaving date null so the time text stays empty.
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

			// Now minus the stored time; a stored time in the future gives a negative value, which
			// falls into the first bucket and shows 刚刚.
			long xTime = d.getTime() - date.getTime(); // 时间戳差值
			SimpleDateFormat Nformat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat Hformat = new SimpleDateFormat("HH:mm");
			// The buckets apply to the difference. For example, 150000 ms gives "2 分钟前";
			// under 24 h shows today and HH:mm; under 48 h shows yesterday; anything older shows
			// yyyy-MM-dd.
			if (xTime < 60 * 1000) {
				ndate = "刚刚";
			} else if (xTime < 3600 * 1000) {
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
		holder.textViewHospital.setText(bean.getFromhosp());

		// Only "1" shows picLogo; a null or other flag hides it, also on a recycled row.
		holder.picLogo.setVisibility("1".equals(bean.getHavPic()) ? ImageView.VISIBLE
				: ImageView.GONE);
		holder.imageViewDoctor.setDefaultImage(R.drawable.nodoct_ion);
		holder.imageViewDoctor.setImageUrl(bean.getImgurl());
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled row deletes the entry it now shows.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the entry up again by the captured position, which relies on the list not
				// having changed since this row was last bound.
				QuestionBean bean = listQuestionBean.get(position);
				ISSConnect connectC = new ISSConnect(activity, "",
						iResultCancelFavorite);
				// bean.getId() must hold a decimal integer string; otherwise Integer.valueOf
				// throws NumberFormatException before the row is removed.
				connectC.cancelFavorite(3, Integer.valueOf(bean.getId()));
				// Removing by index shifts every later entry down by one; notifyDataSetChanged
				// rebinds the rows so their listeners capture the new positions.
				listQuestionBean.remove(position);
				AskListViewAdpter.this.notifyDataSetChanged();
			}
		});
		// Set on every bind so a recycled row follows the current mode rather than the mode it was
		// inflated under.
		holder.btnDel.setVisibility(isEdit ? Button.VISIBLE
				: Button.GONE);
		holder.imageViewDoctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		holder.textViewDoctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		holder.textViewHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return convertView;
	}

	/**
	 * Handles the server reply to cancelFavorite. Only success == 1 reaches onDeleted; any other
	 * value shows the server message. A failure shows its message; cancel is ignored.
	 */
	private IResult iResultCancelFavorite = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			int success = JsonParserLocal.getInt(jsonStr, JsonParserLocal.success);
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
		}
	};

	/**
	 * Sets the mode outright, while changeEdit inverts it; neither redraws visible rows, so
	 * notifyDataSetChanged must follow.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void changeEdit() {
		isEdit = !isEdit;
	}

	/**
	 * Does nothing here; a caller can override it in an anonymous subclass to react once the
	 * server confirms the cancel, which comes after the row has already left the list.
	 */
	public void onDeleted() {

	}

	class ViewHolder {
		public RemoteImageView imageViewDoctor;
		public EmojiTextView textViewQuestion;
		public TextView textViewAnswer;
		public TextView textViewTime;
		public TextView textViewDoctor;
		public TextView textViewHospital;
		public Button btnDel;
		public ImageView picLogo;

	}
}
