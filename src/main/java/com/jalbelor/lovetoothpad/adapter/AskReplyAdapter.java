/*
 * Renders a thread of ReplyItemBean entries, drawing each row either as a question bubble (type 1
 * or 3) or as an answer bubble (any other type) inside one recycled layout that holds both. Each
 * bubble can carry a thumbnail sized from the bean's thumbW and thumbH, and tapping it opens
 * PhotoDetailDialog with the full image from getImg. disposeTime turns the bean's date string into
 * relative labels for both bubble kinds. getItem returns the position itself rather than the bean,
 * so callers read entries from their own list.
 */
package com.jalbelor.lovetoothpad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.PhotoDetailDialog;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.ReplyItemBean;
import com.jalbelor.lovetoothpad.view.EmojiTextView;
import com.jalbelor.lovetoothpad.view.RemoteImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AskReplyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ReplyItemBean> arrayListReply;

	public AskReplyAdapter(Activity activity,
			ArrayList<ReplyItemBean> arrayListReply) {
		this.activity = activity;
		this.arrayListReply = arrayListReply;
	}

	@Override
	public int getCount() {
		return arrayListReply.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.ask_detail_item, null);
			holder = new ViewHolder();
			holder.layoutQuestion = (LinearLayout) convertView
					.findViewById(R.id.layoutQuestion);
			holder.textViewQuestion = (EmojiTextView) convertView
					.findViewById(R.id.textViewQuestion);
			holder.askPhoto = (RemoteImageView) convertView
					.findViewById(R.id.askPhoto);
			holder.textViewTime1 = (TextView) convertView
					.findViewById(R.id.textViewTime1);
			holder.layoutAnswer = (LinearLayout) convertView
					.findViewById(R.id.layoutAnswer);
			holder.imageViewDoctor = (RemoteImageView) convertView
					.findViewById(R.id.imageViewDoctor);
			holder.textViewHospital = (TextView) convertView
					.findViewById(R.id.textViewHospital);
			holder.textViewReply = (EmojiTextView) convertView
					.findViewById(R.id.textViewReply);
			holder.replyPhoto = (RemoteImageView) convertView
					.findViewById(R.id.replyPhoto);
			holder.textViewTime2 = (TextView) convertView
					.findViewById(R.id.textViewTime2);
			holder.imageViewAns = (RemoteImageView) convertView
					.findViewById(R.id.imageViewAns);
			// The holder is stored as the tag so findViewById runs only when a row is first
			// inflated; later binds reuse the cached views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ReplyItemBean bean = arrayListReply.get(position);
		// Both layouts live in every row, so each bind must show one and hide the other; a
		// recycled row that last showed the other kind would otherwise show both.
		if (bean.getType() == 3 || bean.getType() == 1) {
			holder.layoutQuestion.setVisibility(LinearLayout.VISIBLE);
			holder.layoutAnswer.setVisibility(LinearLayout.GONE);
			holder.textViewQuestion.setText(bean.getReplyContent());
			holder.textViewTime1.setText(disposeTime(bean));
			holder.imageViewAns.setDefaultImage(R.drawable.nouser_icon);
			// setImageUrl is skipped when photourl is null, so those rows rely on the default
			// image set just before.
			if (bean.getPhotourl()!=null) {
				holder.imageViewAns.setImageUrl(bean.getPhotourl());
			}
			// Cleared and hidden first so a recycled row that had a thumbnail drops it when this
			// bean has none; a null and an empty thumbImg both count as none.
			holder.askPhoto.setImageBitmap(null);
			holder.askPhoto.setVisibility(View.GONE);

			String thumbImg = bean.getThumbImg();
			if (thumbImg != null && thumbImg.length() > 0) {
				holder.askPhoto.setVisibility(View.VISIBLE);
				holder.askPhoto.setImageUrl(thumbImg);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.askPhoto
						.getLayoutParams();
				// Width and height go straight into the layout params as pixels; 0 gives the
				// thumbnail no size in that direction, and -1 or -2 would be read as MATCH_PARENT
				// or WRAP_CONTENT.
				lp.width = bean.getThumbW();
				lp.height = bean.getThumbH();
				holder.askPhoto.setLayoutParams(lp);
				holder.askPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> photos = new ArrayList<String>();
						// The thumbnail is only a preview; the dialog gets the single full image
						// URL from getImg, wrapped in a one-element list.
						photos.add(bean.getImg());
						PhotoDetailDialog.getInstance().showInContext(activity,
								photos);
					}
				});
			}
		} else {
			holder.layoutQuestion.setVisibility(LinearLayout.GONE);
			holder.layoutAnswer.setVisibility(LinearLayout.VISIBLE);

			holder.imageViewDoctor.setDefaultImage(R.drawable.nodoct_ion);
			if (bean.getPhotourl()!=null) {
				holder.imageViewDoctor.setImageUrl(bean.getPhotourl());
			}
			// Same reset as the question side, applied to the answer thumbnail, so answer rows
			// reused from other answers do not keep an old image.
			holder.replyPhoto.setImageBitmap(null);
			holder.replyPhoto.setVisibility(View.GONE);
			String thumbImg = bean.getThumbImg();
			if (thumbImg != null && thumbImg.length() > 0) {
				holder.replyPhoto.setVisibility(View.VISIBLE);
				holder.replyPhoto.setImageUrl(thumbImg);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.replyPhoto
						.getLayoutParams();
				lp.width = bean.getThumbW();
				lp.height = bean.getThumbH();
				holder.replyPhoto.setLayoutParams(lp);
				holder.replyPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> photos = new ArrayList<String>();
						photos.add(bean.getImg());
						PhotoDetailDialog.getInstance().showInContext(activity,
								photos);
					}
				});
			}
			holder.textViewReply.setText(bean.getReplyContent());
			holder.textViewTime2.setText(disposeTime(bean));

			holder.imageViewDoctor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean.getDoctorid() != null && bean.getDoctorid()
							.length() == 0) {
					}
				}
			});
		}

		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	public String disposeTime(ReplyItemBean bean) {
		String ndate = null;
		if (bean.getDate() != null && bean.getDate().length() != 0) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd kk:mm:ss");
			Date date = null;

			try {
				date = format.parse(bean.getDate());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (date != null) {
				Date d = new Date();
				// Now minus the parsed time; a date in the future makes this negative, which falls
				// into the first bucket and gives 刚刚.
				long xTime = d.getTime() - date.getTime(); // 时间戳差值

				SimpleDateFormat Nformat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat Hformat = new SimpleDateFormat("HH:mm");
				// Example: a difference of 90000000 ms is past 24 h but under 48 h
				// (172800000, which still fits in int), giving "昨天 HH:mm".
				if (xTime < 60 * 1000) {
					ndate = "刚刚";
				} else if (xTime < 3600 * 1000) {
					// Integer division truncates: 119999 ms gives 119 seconds and then 1, so the
					// label reads 1 分钟前 until two full minutes pass.
					ndate = ((xTime / 1000 / 60) + " 分钟前");
				} else if (xTime < 3600 * 24 * 1000) {
					ndate = "今天 " + Hformat.format(date);
				} else if (xTime < 3600 * 24 * 1000 * 2) {
					ndate = "昨天 " + Hformat.format(date);
				} else {
					ndate = Nformat.format(date);
				}
			}
		} else {
			ndate = "";
		}
		return ndate;
	}

	class ViewHolder {
		public LinearLayout layoutQuestion;
		public EmojiTextView textViewQuestion;
		public RemoteImageView askPhoto;
		public TextView textViewTime1;
		public LinearLayout layoutAnswer;
		public RemoteImageView imageViewDoctor;
		public TextView textViewHospital;
		public EmojiTextView textViewReply;
		public RemoteImageView replyPhoto;
		public TextView textViewTime2;
		public RemoteImageView imageViewAns;
		public TextView textViewDoctor;
	}
}
