/*
 * Builds and drives a paged, pull-to-refresh list of questions that is shown inside a parent
 * fragment. getContentView inflates the layout, and initView reads the bundle, sets up the
 * adapter, the click and pull listeners, and then calls getDateFromCache. On a cache miss a
 * refresh is forced, which reaches getDataFromNet; its callback iResultList parses the page,
 * writes it to the SD-card cache, merges it into listQuestionBean and starts image downloads.
 * pageNum and allpage are shared by the listeners and the callback. The sound pool is loaded in
 * initView and released when the list leaves its window.
 */
package com.jalbelor.lovetoothpad;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.adapter.AskListViewAdpter;
import com.jalbelor.lovetoothpad.adapter.AskUnreplyAdpter;
import com.jalbelor.lovetoothpad.bean.CategoryBean;
import com.jalbelor.lovetoothpad.bean.PageBean;
import com.jalbelor.lovetoothpad.bean.QuestionBean;
import com.jalbelor.lovetoothpad.client.DownloadImage;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.fragment.AskDetailFragment;
import com.jalbelor.lovetoothpad.fragment.BaseFragment;
import com.jalbelor.lovetoothpad.fragment.MyQuestionFragment;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.NetworkConnnect;
import com.jalbelor.lovetoothpad.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AskListView {
	private Activity mContext = null;
	private BaseFragment parentFragment = null;
	private XListView listView;
	private BaseAdapter adapter;
	private ArrayList<QuestionBean> listQuestionBean;//列表数据Bean
	private CategoryBean categoryBean;
	private PageBean<QuestionBean> pageBean = null;
	/**
	 * When set, questions come from the questions endpoint instead of a category, and the
	 * unreplied type switches to the other adapter.
	 */
	private MyQuestionFragment.MyQuestionType dataType = null; 
	private ImageView noResultView;// 空数据seach_no_result
	private boolean playRefreshSound = false;
	private SoundPool sp; 
	private int refreshSoundId;//播放Id
	
	//页数索引
	private String askPage="1";           //页数
	/**
	 * Zero-based index of the last page asked for; requests send pageNum + 1, so index 0 fetches
	 * page 1.
	 */
	private int pageNum = 0;              //页数
	/**
	 * Starts at 1, so a load-more before any data arrives finds 0 + 1 >= 1 and reports the last
	 * page.
	 */
	private int allpage = 1;              //总页数

	// 构造器
	public AskListView() {
			
		}

	// 初始化view,拿到布局
	public View getContentView(LayoutInflater inflater, Activity mContext,
			BaseFragment parent,Bundle bundle) {
		// mContext and parentFragment must be set before initView, which uses them for the sound
		// pool, the adapters and item clicks.
		this.mContext = mContext;
		this.parentFragment = parent;
		View view = inflater.inflate(R.layout.activity_ask_list, null);
		initView(view,bundle);
		return view;
	}
	
	
	
	public void initView(View view,Bundle bundle) {
		// All keys are optional; with neither "bean" nor "type", getDataFromNet builds a
		// connection but sends no request.
		if (bundle!=null) {
			if (bundle.containsKey("bean")) {
				categoryBean = (CategoryBean) bundle.getSerializable("bean");
			}
			if (bundle.containsKey("askPage")) {
				askPage = bundle.getString("askPage");
			}
			if (bundle.containsKey("type")) {
				dataType = (MyQuestionFragment.MyQuestionType) bundle.getSerializable("type");
			}
		}
		
		// Up to 10 simultaneous streams; the id returned by load is what play needs. The pool is
		// released when the list leaves its window, as its view is then never shown again.
		sp= new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		refreshSoundId =  sp.load(mContext, R.raw.reflesh, 1);
		pageNum = 0;
		listQuestionBean = new ArrayList<QuestionBean>();
	
		listView = (XListView) view.findViewById(R.id.listViewAsk1);
		listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				sp.release();
			}
		});

		noResultView = (ImageView) view.findViewById(R.id.seach_no_result);

		listView.setVisibility(View.VISIBLE);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		

		adapter = new AskListViewAdpter(mContext, listQuestionBean,
				false);
		if (dataType != null && dataType == MyQuestionFragment.MyQuestionType.unreplied) {
			adapter = new AskUnreplyAdpter(mContext, listQuestionBean);
		}

		listView.setAdapter(adapter);
		
		// ListView点击跳转
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AskDetailFragment fragment = new AskDetailFragment();
				Bundle bundle = new Bundle();
				// Positions are shifted by one, so position 1 maps to listQuestionBean index 0.
				bundle.putSerializable("bean", listQuestionBean.get(position - 1));
				bundle.putSerializable("categoryBean", categoryBean);
				fragment.setArguments(bundle);
				parentFragment.startFragmentOnSub(fragment, true);
				
			}
		});
		// 设置监听
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (NetworkConnnect.isConnect(mContext, true)) {
					playRefreshSound= true;
					// Back to page index 0, so the callback clears the old rows; load-more is
					// re-enabled because it may have been turned off at the last page.
					pageNum = 0;
					listView.setPullLoadEnable(true);
					getDataFromNet();

				} else {
					listView.stopRefresh();// 刷新停止
					listView.stopLoadMore(); // 加载更多停止
					
				}
			}

			@Override
			public void onLoadMore() {
				if (NetworkConnnect.isConnect(mContext, true)) {

					// With allpage 3, pageNum 2 gives 3 >= 3 and stops; pageNum 1 moves to 2 and
					// requests page 3.
					if (pageNum + 1 >= allpage) {
						Toast.makeText(mContext, "已经是最后一页了",
								Toast.LENGTH_LONG).show();
						listView.setPullLoadEnable(false);
					} else {
						pageNum = pageNum + 1;
						getDataFromNet();
					}

				} else {
					listView.stopRefresh();// 刷新停止
					listView.stopLoadMore(); // 加载更多停止
					
				}
			}

		});	
		getDateFromCache();
		
		

	}
	// 思路
			/**
			 * 扫描缓存：（1）存在：不请求网络，解析缓存数据->展示界面；（2）不存在：请求网络，
			 * 解析数据->展示界面->保存缓存
			 */
			public void getDateFromCache() {
				//获取缓存数据,显示
					if (categoryBean != null) {
						// Reads the cached page for the current pageNum under the same key that
						// iResultList writes.
						pageBean = CacheUtile
								.readPageFromSdcard("QuestionBeanllist"+askPage+categoryBean.getId(),
										pageNum, pageBean);
						
					}
					if(dataType!=null){
						pageBean = CacheUtile
								.readPageFromSdcard("QuestionBeanllist"+askPage+dataType.toString(),
										pageNum, pageBean);
					}
					// Lists chosen by dataType always go to the network: whatever page was read
					// from cache just above is dropped here.
					if(dataType!=null){
						pageBean = null;
					}
					
					
					if (pageBean != null) {
						allpage = pageBean.getAllpage();
						// 第一次进来
						ArrayList<QuestionBean> listQuestionBeanT = pageBean.getList();
						for (QuestionBean questionBean : listQuestionBeanT) {
							listQuestionBean.add(questionBean); 
						}
						adapter.notifyDataSetChanged();
						
						// Inside the non-null branch only the list checks matter; a cached empty
						// page swaps the list for the placeholder image.
						if (pageBean == null || pageBean.getList() == null
								|| pageBean.getList().isEmpty()) {
							noResultView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						
						
					}else {
						pageNum = 0;
						// On a miss the view is forced into refresh, and the flag is cleared
						// afterwards so this first load plays no refresh sound.
						listView.forcRefresh();
						playRefreshSound = false;
					}
				}

			public void getDataFromNet(){
				// A new connection per request; if both categoryBean and dataType are set, two
				// requests go out and both answer into iResultList.
				ISSConnect si = new ISSConnect(null, "", iResultList);
				if (categoryBean != null) {
					si.questionCategorysDetail(categoryBean.getId(),(pageNum + 1)+"",askPage);
				}
				if(dataType!=null){
					si.questions(dataType.code,pageNum+1);
				}
				
			}
			
			
			private IResult iResultList = new IResult() {

				@Override
				public void OnResult(String jsonStr) {
					// 网络请求结果
					JsonParserLocal jpl = new JsonParserLocal();
					// Each response overwrites pageBean, the same field the cache read fills.
					pageBean = jpl.parseQuestionList(jsonStr);
					
					// With an empty or unparsable result nothing is cached, the indicators stop, and
					// for the first page the list is swapped for the placeholder image.
					if (pageBean==null||pageBean.getList()==null||pageBean.getList().isEmpty()) {
						if (pageNum == 0) {
							noResultView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						listView.stopRefresh();// 刷新停止
						listView.stopLoadMore(); // 加载更多停止
						playRefreshSound = false;
					}else {
						// Keys match those in getDateFromCache, so page 0 written here is what a
						// later visit reads instead of the network.
						if (categoryBean != null) {
							CacheUtile.writePageToSdcard("QuestionBeanllist"+askPage+categoryBean.getId(),
									pageNum, pageBean);
						}
						if (dataType != null) {
							CacheUtile.writePageToSdcard("QuestionBeanllist"+askPage+dataType.toString(),
									pageNum, pageBean);
						}

						// Updated from each response, so the last-page test in onLoadMore follows
						// the server's current total.
						allpage = pageBean.getAllpage();
						// Page 0's result replaces the rows shown (from cache or before a refresh);
						// later pages append.
						if(pageNum == 0){
							listQuestionBean.clear();
						}
						ArrayList<QuestionBean> listQuestionBeanT = pageBean.getList();
						for (QuestionBean questionBean : listQuestionBeanT) {
							listQuestionBean.add(questionBean); 
						}
						adapter.notifyDataSetChanged();
						// URLs are gathered for every row held, not only the new page, so earlier
						// pages' images are requested again on each load.
						ArrayList<String> imageUrl = new ArrayList<String>();
						for (int i = 0; i < listQuestionBean.size(); i++) {
							QuestionBean qBean= listQuestionBean.get(i);
							String url = qBean.getImgurl();
							imageUrl.add(url);
						}
						Date d=  new Date();
						SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						listView.setRefreshTime(sdf.format(d));
						listView.stopRefresh();// 刷新停止
						listView.stopLoadMore(); // 加载更多停止
						
						// The download runs after the rows are shown; downloadResult redraws them
						// once it finishes.
						DownloadImage di = new DownloadImage(null, "", downloadResult);
						di.startDownload(imageUrl);
						// Only a successful pull refresh plays the sound; resetting the flag keeps
						// later load-more results silent.
						if(playRefreshSound){
							sp.play(refreshSoundId, 1, 1, 0, 0, 1);
							playRefreshSound= false;
						}

						
					}

				}

				@Override
				public void OnFail(String errorMsg) {
					// Failure and cancel only stop both indicators; rows, pageNum and the cache
					// stay as they were.
					if (listView != null) {
						listView.stopRefresh();// 刷新停止
						listView.stopLoadMore(); // 加载更多停止
						
					}
				}

				@Override
				public void OnCacnel() {
					if (listView != null) {
						listView.stopRefresh();// 刷新停止
						listView.stopLoadMore(); // 加载更多停止
						
					}

				}

			};

			/********************************
			 * 下载图片回调
			 ********************************/

			private DownloadResult downloadResult = new DownloadResult() {

				// Redraws all rows after the image download succeeds.
				@Override
				public void OnResult() {
					// 刷新界面
					adapter.notifyDataSetChanged();

				}

				// Failed or cancelled downloads leave the list unchanged.
				@Override
				public void OnFail(String errorMsg) {

				}

				@Override
				public void OnCacnel() {

				}

			};

}
