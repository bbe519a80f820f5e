/*
 * Shows one question's reply thread. onCreateView reads the "categoryBean" and "bean" arguments,
 * sets up a pull-to-refresh list and a refresh sound, then calls getDetailData, which sends the
 * question's id to ISSConnect. The iResultQuestion callback parses the response and puts a row
 * built from the question itself ahead of the replies. It then rebuilds the adapter and picks the
 * ask button's look by comparing the question's user id with the cached "lastUserid". The same
 * comparison decides whether a click on the ask button opens AskDialog, and a successful ask calls
 * getDetailData again through askListener.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.AskDialog;
import com.jalbelor.lovetoothpad.AskDialogListener;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.adapter.AskReplyAdapter;
import com.jalbelor.lovetoothpad.bean.CategoryBean;
import com.jalbelor.lovetoothpad.bean.QuestionBean;
import com.jalbelor.lovetoothpad.bean.QuestionReplyBean;
import com.jalbelor.lovetoothpad.bean.ReplyItemBean;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AskDetailFragment extends BaseFragment {
	private XListView listView;
	private AskReplyAdapter adapter;
	private CategoryBean categoryBean;
	private Button askBtn =null;
	private QuestionBean bean;//点击的某一条问题项
	/**
	 * Backs the adapter and is refilled in place on each parsed detail result; after that refill,
	 * index 0 holds the question's own row.
	 */
	private ArrayList<ReplyItemBean> arrayListReply = new ArrayList<ReplyItemBean>();
	/**
	 * Set only by a user pull in onRefresh, so the first load and the reload after an ask stay
	 * silent; it is cleared after the sound plays or when parsing fails.
	 */
	private boolean playRefreshSound =false;
	private SoundPool sp;
	private int refreshSoundId;
	private ReplyItemBean replyItemBean;
	/**
	 * Last parsed detail; onButtonClick returns early while this is null, so the ask button does
	 * nothing until the first result arrives.
	 */
	private QuestionReplyBean questionReplyBean;
	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume, so each visible period is reported
		// as one page view.
		MobclickAgent.onPageEnd("AskDetailFragment");
	}
	
	 @Override
	    public void onResume() {
	       super.onResume();
	       MobclickAgent.onPageStart("AskDetailFragment");
	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ask_detail, null);
		listView = (XListView) view.findViewById(R.id.listViewQuestion);
		// onLoadMore below is empty, so only the pull-down gesture is enabled.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		
		askBtn = (Button) view.findViewById(R.id.buttonAsk);
		askBtn.setOnClickListener(btnListener);
		
		// The question is read without a null check a few lines below, so callers must pass it
		// under "bean"; the category is optional and the title falls back to a fixed string.
		Bundle bundle =getArguments();
		if(bundle!=null){
			categoryBean = (CategoryBean)bundle.getSerializable("categoryBean");
			bean=(QuestionBean)bundle.getSerializable("bean");
		}
		TextView titleView = (TextView)view.findViewById(R.id.textViewTitle);
		titleView.setText(categoryBean!=null?categoryBean.getName():"问题详情");
		view.findViewById(R.id.buttonBack).setOnClickListener(btnListener);
		
		String sharetext = bean.getContent();
	    if(sharetext!=null&&sharetext.length()>57){
	    	new StringBuilder(sharetext.substring(0, 57)).append("...").toString();
	    }
	    // The pool allows up to 10 streams. The refresh sound is loaded once here and is played
	    // only after a user pull completes; onDestroyView releases it.
	    sp=new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
		refreshSoundId=sp.load(mContext, R.raw.reflesh, 1);
		
		// This runs after the title is set, so a missing category still shows the fallback title
		// while later code sees a category with id "0".
		if (categoryBean==null) {
			categoryBean = new CategoryBean();
			categoryBean.setId("0");
		}
		// A pull reloads the whole thread, and the flag marks that load as user-started so the
		// result callback plays the sound once.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			public void onRefresh() {
				getDetailData();
				playRefreshSound =true;
			}
			
			public void onLoadMore() {
			}
		});
		getDetailData();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the pool created in onCreateView; a new pool is built on each onCreateView.
		sp.release();
	}

	private void getDetailData(){
		// A new connection is made for each request, and its answer arrives in iResultQuestion.
		ISSConnect connect = new ISSConnect(mContext, "",iResultQuestion);
		connect.questionDetail(bean.getId());
	}
	
	private IResult iResultQuestion = new IResult() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void OnResult(String jsonStr) {
			// A null parse result leaves the list and the ask button as they were; the refresh
			// header stops and the pull is over.
			questionReplyBean = new JsonParserLocal().parseQuestionReply(jsonStr);
			replyItemBean =null;
			if (null == questionReplyBean) {
				listView.stopRefresh();
				listView.stopLoadMore();
				playRefreshSound=false;
			} else {
				if (questionReplyBean.getReplys() != null&&questionReplyBean.getReplys().size()>0) {
					replyItemBean = questionReplyBean.getReplys().get(0);
				}
				arrayListReply.clear();
				if (questionReplyBean.getReplys() != null&&questionReplyBean.getReplys().size()>0) {
					arrayListReply.addAll(questionReplyBean.getReplys());
				}
				// The question's own text, date and images become a type 3 row inserted at index
				// 0, so the adapter shows the question above its replies.
				ReplyItemBean beanTemp = new ReplyItemBean();
				beanTemp.setDate(questionReplyBean.getDate());
				beanTemp.setReplyContent(questionReplyBean.getContent());
				beanTemp.setImg(questionReplyBean.getImg());
				beanTemp.setThumbImg(questionReplyBean.getThumbImg());
				beanTemp.setType(3);
				arrayListReply.add(0, beanTemp);
				// The question's thumbnail size is copied onto every row, the question row
				// included.
				for(ReplyItemBean obj:arrayListReply){
					obj.setThumbW(questionReplyBean.getThumbW());
					obj.setThumbH(questionReplyBean.getThumbH());
				}
				adapter = new AskReplyAdapter(mContext, arrayListReply);
				listView.setAdapter(adapter);
				// The refresh header shows the local time of this successful load in 24-hour "HH"
				// form.
				Date now = new Date(); 
		        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String date = format.format(now);
				listView.setRefreshTime(date);
				listView.stopRefresh();
				listView.stopLoadMore();
				
				if(playRefreshSound){
					sp.play(refreshSoundId, 1, 1, 0, 0, 1);
					playRefreshSound=false;
				}
				if(questionReplyBean==null||bean==null){
					return;
				}
				// The button shows R.drawable.ask when the question's owner matches the cached
				// last user id, and ask_gray otherwise.
				String questionUserid = questionReplyBean.getUserid();
				String lastUerid = CacheUtile.getSystemInfo("lastUserid");
				if (questionUserid.equals(lastUerid)) {
					askBtn.setBackgroundResource(R.drawable.ask);
				}else {
					askBtn.setBackgroundResource(R.drawable.ask_gray);
				}
			}
		}
		@Override
		public void OnFail(String errorMsg) {
			// Failure and cancel only stop the header and footer animations, and the list keeps
			// its earlier rows.
			listView.stopRefresh();
			listView.stopLoadMore();
		}

		@Override
		public void OnCacnel() {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	
	private DownloadResult downloadResult = new DownloadResult() {
		@Override
		public void OnResult() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void OnFail(String errorMsg) {
			
		}

		@Override
		public void OnCacnel() {
			
		}
	};

	/**
	 * Shared click handler for both buttons, reached through btnListener.
	 */
	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.buttonAsk:
			if(questionReplyBean==null||bean==null){
				return;
			}
			String questionId=bean.getId();
			String questionUserid = questionReplyBean.getUserid();
			String lastUerid = CacheUtile.getSystemInfo("lastUserid");
			// Only the question's owner may add a follow-up, and other users get a toast. The
			// dialog gets askListener and the question id so a success reloads this thread.
			if (questionUserid.equals(lastUerid)) {
				AskDialog.getInstance().showInContext(mContext, askListener, null, questionId);
			} else {
				Toast.makeText(mContext, "亲，只有自己提的问题才可以追问", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.buttonBack:
			back();
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onButtonClick(v);
		}
	};
	
	String stringText;
	/**
	 * parseQuestionCommit returns 1 on success; the new entry is built locally from stringText and
	 * the current time, then appended after the existing rows.
	 */
	private IResult iResultCommiteQuestion = new IResult(){
		@SuppressLint("SimpleDateFormat")
		@Override
		public void OnResult(String jsonStr){
			JsonParserLocal jParserLocal = new JsonParserLocal();
			int success = jParserLocal.parseQuestionCommit(jsonStr);
			if (success == 1) {
				Toast.makeText(mContext, "问题已经成功提交", Toast.LENGTH_LONG).show();
				ReplyItemBean bean = new ReplyItemBean();
				bean.setType(3);
				bean.setReplyContent(stringText);
				// "kk" gives hours 1 to 24, so midnight formats as 24 rather than 00 as in the
				// "HH" pattern above.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
				bean.setDate(format.format(new Date()));
				arrayListReply.add(bean);
			}else{
				Toast.makeText(mContext, "问题提交失败了，请稍后重试。", Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void OnFail(String errorMsg){
	        
	    }
		
		@Override
		public void OnCacnel(){
			
		}
	};
	
	/**
	 * After a successful ask the thread is fetched again so the new entry appears;
	 * playRefreshSound is not set, so this reload is silent.
	 */
	private AskDialogListener askListener =new AskDialogListener() {
		@Override
		public void onAskSuc() {
			getDetailData();
		}
	};
}
