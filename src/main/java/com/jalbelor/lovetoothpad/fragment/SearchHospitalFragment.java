/*
 * Lets the user search hospitals by keyword, page through the results in a pull-to-refresh list,
 * and open one hospital's detail. A search, a refresh and a load-more each set pageNum and then
 * call getDataFromNet. That call sends the Base64-encoded keyword, the city id from GlobalData,
 * the location from MyApplication and a 1-based page number. iResultForHospitalList parses the
 * reply into pageBean, and hospitalTableReloadData replaces or appends rows in allHospitalBean,
 * the list the adapter shows. The isRequestNetwork flag allows only one list request at a time,
 * and each list callback clears it. Tapping a row caches its bean and requests its detail; on
 * success the detail is cached and another fragment is shown.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.adapter.HospitalListAdapter;
import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.HospitalDetailBean;
import com.jalbelor.lovetoothpad.bean.PageBean;
import com.jalbelor.lovetoothpad.client.DownloadImage;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.Base64Utile;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SearchHospitalFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout relative_back;

	private ImageButton buttonSearch;
	private ImageButton buttonSearch_r;
	private ImageButton button_delete;
	private ImageView seach_nothing;

	private EditText editTextKey;
	private XListView listViewHospital;
	/**
	 * Keyword read by getDataFromNet. onSearch stores the raw text here, then replaces it with its
	 * Base64 form before sending. It stays empty until the first search, so a refresh before any
	 * search sends an empty keyword.
	 */
	private String stringInput = "";
	/** 简单医院适配器 */
	private HospitalListAdapter adapter;

	/**
	 * The adapter is built on this same list object, so it is only cleared and filled in place,
	 * and notifyDataSetChanged makes each change visible.
	 */
	private ArrayList<HospitalBean> allHospitalBean = new ArrayList<HospitalBean>();
	/**
	 * Rows of the latest reply only, taken from pageBean before hospitalTableReloadData copies
	 * them into allHospitalBean.
	 */
	private ArrayList<HospitalBean> arrayListHospitalBean;
	private ArrayList<String> arrayListUrl = null;

	private boolean playRefreshSound = false;
	private SoundPool sp;
	private int refreshSoundId;
	/** 是否已经被点击，避免重复请求网络 */
	private boolean isRequestNetwork = false;

	static View mPopView = null;
	private boolean isFromMyHos = false;
	
	/**
	 * Zero-based index of the last page requested; the server receives pageNum + 1. Zero also
	 * tells hospitalTableReloadData and the empty-reply branch to replace the rows rather than
	 * append to them.
	 */
	private int pageNum =0;
	/**
	 * Starts at 1, so before any reply onLoadMore treats page 0 as the last one: 0 + 1 >= 1.
	 */
	private int allpage =1;
	// 城市Id
	private String cityId;
	
	
	
	private String hospitalId = null;
	/**
	 * Bound ids read in initView. Each stays 0 when its stored string is null or empty, and all
	 * three go with every detail request.
	 */
	private int bookId = 0;
	private int inboxId = 0;
	private int trendId = 0;
	public HospitalDetailBean hospitalDetailBean = null;
	public HospitalBean hospitalBean = null;
	

	private ISSConnect connect;
	private PageBean<HospitalBean> pageBean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.searchhospitalfragment, null);
		initView(view);
		hideInput();
		
		initHospitalCellLister();
		initHospitalTableLister();
		return view;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.relative_back: {//退出
			((MainActivity) getActivity()).userdefinedFragManager(0,
					MainActivity.Alias_HospitalNearFragment, null);
			hideInput();
		}
			break;

		case R.id.buttonSearch: {//搜索
			onSearch();
			hideInput();
		}
			break;
			
		case R.id.button_delete: {//清空
			// Only empties the box. The rows and the last encoded keyword stay, so a later refresh
			// repeats the previous search.
			editTextKey.getText().clear();
		}
			break;
		case R.id.buttonSearch_r: {//搜索
			onSearch();
			hideInput();
		}
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * 初始页面 View
	 * 
	 * @param view
	 */
	private void initView(View view) {
		relative_back = (RelativeLayout) view.findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);
		
		buttonSearch = (ImageButton) view.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(this);
		
		buttonSearch_r = (ImageButton) view.findViewById(R.id.buttonSearch_r);
		buttonSearch_r.setOnClickListener(this);
		
		button_delete = (ImageButton) view.findViewById(R.id.button_delete);
		button_delete.setOnClickListener(this);
		
		editTextKey = (EditText) view.findViewById(R.id.editTextKey);
		// Focus is taken here so the delayed showSoftInput below targets this box.
		editTextKey.requestFocus();
		seach_nothing = (ImageView) view.findViewById(R.id.seach_nothing);
		listViewHospital = (XListView) view.findViewById(R.id.listViewHospital);
		// Up to 10 sounds at once on the system stream; refreshSoundId is the id that play uses later.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// load returns at once while decoding goes on in the background, so a play made before
		// loading ends may be silent.
		refreshSoundId = sp.load(getActivity(), R.raw.reflesh, 1);

		// Each stored id is parsed only when present and non-empty; a non-numeric value makes
		// parseInt throw NumberFormatException.
		String idStr = CacheUtile.getUserInfo("bindbookid");
		if (idStr != null && idStr.length() > 0) {
			bookId = Integer.parseInt(idStr);
		}
		idStr = CacheUtile.getUserInfo("bindinboxid");
		if (idStr != null && idStr.length() > 0) {
			inboxId = Integer.parseInt(idStr);
		}
		idStr = CacheUtile.getUserInfo("bindtrendid");
		if (idStr != null && idStr.length() > 0) {
			trendId = Integer.parseInt(idStr);
		}
		// 延时弹出软键盘
		Timer timer = new Timer();
		// 定时器
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread 300 ms later. If the fragment is no longer
				// attached, getActivity() returns null and the resulting exception is only logged.
				try {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editTextKey, InputMethodManager.SHOW_FORCED);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				} catch (Exception e) {
					Log.e("SearHospitalFragment",
							"弹出软键盘 Fail :" + e.getMessage());
				}
			}
		}, 300);

		// 监听虚拟软键盘上“搜索”功能
		editTextKey
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action starts a search. Returning false
						// leaves the event to the default handling as well.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							onSearch();
						}

						return false;
					}
				});
	}
	/**
	 * 初始化医院列表数据
	 */
	private void initHospitalCellLister() {
		adapter = new HospitalListAdapter(getActivity(), allHospitalBean);
		listViewHospital.setAdapter(adapter);
		listViewHospital.setPullLoadEnable(true);
		listViewHospital.setPullRefreshEnable(true);
		listViewHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position由于加入的HeaderView因此要-1
				HospitalBean bean = allHospitalBean.get(position - 1);
				if (bean != null) {
					hospitalId = bean.getId();
					onItemClickBody(bean);
				}
			}
		});
	}

	private void onItemClickBody(HospitalBean bean) {
		// The bean is cached before the detail request goes out, so it stays stored even if that
		// request never succeeds.
		MyApplication mApp = (MyApplication) getActivity().getApplication();
		mApp.quickCache(HospitalNearFragment.key_HospitalBean, bean);
		getHospitalDetail(bean.getId(), bookId, inboxId, trendId);
	}

	/**
	 * 获取医院详情 RequestHospitalDetail
	 * 
	 * @param hospitalId
	 * @param bookId
	 * @param inboxId
	 * @param trendId
	 */
	private void getHospitalDetail(String hospitalId, int bookId, int inboxId,
			int trendId) {
		ISSConnect  connect = new ISSConnect(getActivity(), "", iResultHospitalDetail);
		// Coordinates are sent as decimal strings built by string concatenation of the doubles
		// from MyApplication.
		connect.getBindHosdetail(hospitalId, getlon() + "",getlat() + "", bookId, inboxId,trendId);
	}

	/**
	 * RequestHospitalDetail OnResult 处理接收到的数据
	 */
	private IResult iResultHospitalDetail = new IResult() {
		@Override
		public void OnResult(String results) {
			JsonParserLocal jp = new JsonParserLocal();
			// A null result means the reply could not be parsed; only a toast is shown and the
			// screen stays as it is.
			hospitalDetailBean = jp.parseHospitalDetail(results);
			if(hospitalDetailBean ==  null){
				Toast.makeText(getActivity(), "数据异常",Toast.LENGTH_LONG).show();
			}else{
				MyApplication mApp = (MyApplication) getActivity().getApplication();
				// The detail is cached and the "allDoctorBean" entry dropped, both before
				// userdefinedFragManager switches to the location screen.
				mApp.quickCache(HospitalNearFragment.key_HospitalDetailBean, hospitalDetailBean);
				MyApplication.getInstance().popCache("allDoctorBean");
				((MainActivity) getActivity()).userdefinedFragManager(1,MainActivity.Alias_HospitalLocationFragment, null);
			}
		}

		@Override
		public void OnFail(String errorMsg) {
		}

		@Override
		public void OnCacnel() {
		}
	};
	/**
	 * 由医院详情组装 HospitalBean
	 */
	private void loadHospitalDetail() {
		// Builds a fresh bean from hospitalId and the last parsed detail. hospitalDetailBean is
		// read without a null check, so it must already be set.
		hospitalBean = new HospitalBean();
		hospitalBean.setId(hospitalId);
		hospitalBean.setHospital(hospitalDetailBean.getHospital());
		hospitalBean.setLongitude(hospitalDetailBean.getLongitude());
		hospitalBean.setLatitude(hospitalDetailBean.getLatitude());
	}
	/**
	 * 初始化医院HospitalTableLister
	 */
	 public void initHospitalTableLister(){  
		 listViewHospital.setXListViewListener(new XListView.IXListViewListener() {
			 
	 @Override
	 public void onRefresh() {  
		 // Dropped while a load-more is pending: that reply ends the spinner, and its page would
		 // otherwise be taken for page 0.
		 if (isRequestNetwork) return;
		 playRefreshSound = true;
		 // Resetting pageNum to 0 makes the reply replace the rows. Load-more is enabled again
		 // because onLoadMore may have turned it off at the last page.
		 pageNum =0;
		 listViewHospital.setPullLoadEnable(true);
		 getDataFromNet();
	 }  
	 @Override  
	 public void onLoadMore() { 
		 // Example: with allpage 3 and pageNum 2, 2 + 1 >= 3, so no request is made and pulling up
		 // stays disabled until a refresh. pageNum is advanced only when no request is pending, so
		 // a dropped pull does not skip a page.
		 if(pageNum+1>= allpage){
			 Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_LONG).show(); 
			 listViewHospital.setPullLoadEnable(false);
		 }else if(!isRequestNetwork){
			 pageNum++;
			 getDataFromNet();
		 }
	 } 
 });
	
}  
// 隐藏软键盘  
private void hideInput(){
	try {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token. Any exception, for example when the fragment is no
		// longer attached, is only logged.
		imm.hideSoftInputFromWindow(editTextKey.getWindowToken(),
				0);

	} catch (Exception e) {
		Log.e("SearchHospitalFragment",
				"hideInput Fail :" + e.getMessage());
	}
}
/** 刷新医院列表数据. */
public void hospitalTableReloadData() {
	// pageNum 0 means a new search or a refresh, so the old rows are dropped; any later page is
	// appended to them.
	if(pageNum==0){
		allHospitalBean.clear();
	}
	for(HospitalBean bean :arrayListHospitalBean){
		allHospitalBean.add(bean);
	}
	// The server's page count becomes the limit checked by the next onLoadMore.
	allpage =  pageBean.getAllpage();
	adapter.notifyDataSetChanged();
	Date today = new Date();
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	listViewHospital.setRefreshTime(format.format(today));
	listViewHospital.stopRefresh();
	listViewHospital.stopLoadMore();
	// playRefreshSound is set only by pull-to-refresh, so the sound plays once per refresh and not after a
	// search or load-more.
	if (playRefreshSound) {
		sp.play(refreshSoundId, 1, 1, 0, 0, 1);
		playRefreshSound = false;
	}
}
/** 搜索. */
public void onSearch() {
	// The list is shown again because an empty or failed reply hides it. Its rows are emptied
	// before any reply arrives.
	listViewHospital.setVisibility(View.VISIBLE);
	pageNum = 0;
	allHospitalBean.clear();
	adapter.notifyDataSetChanged();
	stringInput = editTextKey.getText().toString();
	// Whitespace-only input only shows a toast: no request is sent and the list stays empty.
	if (stringInput.trim().equals("")) {
		Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_SHORT).show();
	} else {
		stringInput = Base64Utile.encodeString(stringInput);
		getDataFromNet();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextKey.getWindowToken(),
				0);
	}
}
private IResult iResultForHospitalList = new IResult() {

	@Override
	public void OnResult(String jsonStr) {
		// Cleared first, so every path below, including the early return, lets the next request go
		// out.
		isRequestNetwork = false;
		// 返回的数据
		JsonParserLocal jp = new JsonParserLocal();
		pageBean  = jp.parseHospitalPage(jsonStr);
		// A null page means the reply could not be parsed. The rows stay in allHospitalBean but
		// the list is hidden.
		if (pageBean == null) {
			// 无数据/失败
			if (null != seach_nothing) {
				// 如果界面还在，可以处理
				seach_nothing.setVisibility(View.VISIBLE);
			}
			listViewHospital.setVisibility(View.GONE);
			// 终止刷新/加载
			listViewHospital.stopRefresh();
			listViewHospital.stopLoadMore();

		} else {
			arrayListHospitalBean = pageBean.getList();
			if (arrayListHospitalBean == null
					|| arrayListHospitalBean.size() == 0) {
				// 显示没有获取到数据; an empty later page keeps the earlier ones
				if (null != seach_nothing && pageNum == 0) {
					seach_nothing.setVisibility(View.VISIBLE);
				}
				if (null != listViewHospital) {
					// 如果界面还在，可以处理
					if (pageNum == 0)
						listViewHospital.setVisibility(View.GONE);
					listViewHospital.stopRefresh();
					listViewHospital.stopLoadMore();
				}
				// Returning here skips hospitalTableReloadData and the image download, so allpage
				// and the refresh time keep their earlier values.
				return;
			}
			if (null != seach_nothing) {
				// 如果界面还在，可以处理
				seach_nothing.setVisibility(View.GONE);
			}
			listViewHospital.setVisibility(View.VISIBLE);
			hospitalTableReloadData();
			// The URL list is reused between replies and cleared each time, so it holds only this
			// page's photo URLs, in row order.
			if (arrayListUrl == null) {
				arrayListUrl = new ArrayList<String>();
			} else {
				arrayListUrl.clear();
			}
			for (int i = 0; i < arrayListHospitalBean.size(); i++) {
				arrayListUrl.add(arrayListHospitalBean.get(i)
						.getPhotourl());
			}
			// Photos are fetched after the rows are shown; downloadResult redraws the list once
			// the download reports success.
			DownloadImage downloadImage = new DownloadImage(null, "",downloadResult);
			downloadImage.startDownload(arrayListUrl);
		}
	}

	@Override
	public void OnFail(String errorMsg) {
		// A failure hides the list whatever page was loading, though the rows already loaded
		// remain in allHospitalBean.
		isRequestNetwork = false;
		if (null != seach_nothing) {
			seach_nothing.setVisibility(View.VISIBLE);
		}
		if (null != listViewHospital) {
			listViewHospital.setVisibility(View.GONE);
			// 终止刷新/加载
			listViewHospital.stopRefresh();
			listViewHospital.stopLoadMore();
		}
	}
	
	@Override
	public void OnCacnel() {
		// A cancel only stops the spinners and leaves the list and the empty-state image as they
		// were.
		isRequestNetwork = false;
		if (null != listViewHospital) {
			// 终止刷新/加载
			listViewHospital.stopRefresh();
			listViewHospital.stopLoadMore();
		}
	}
	
};

private DownloadResult downloadResult = new DownloadResult() {

	@Override
	public void OnResult() {
		// Redraws the rows so the downloaded photos appear; a failure or a cancel leaves the list
		// unchanged.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnFail(String errorMsg) {
	}

	@Override
	public void OnCacnel() {
	}
};
@SuppressLint("SimpleDateFormat")
public void getDataFromNet() {
	// Drops the call while a list request is pending; only the list callbacks clear the flag.
	if (isRequestNetwork) {
		return;
	}
	isRequestNetwork = true;
	
	// 需要定位的城市id
	GlobalData mGlobalData = GlobalData.getInstance();
	// curCityId must be a numeric string, because parseInt throws NumberFormatException on null or
	// non-numeric text.
	int curCityId = Integer.parseInt(mGlobalData.curCityId);
	connect = new ISSConnect(null, "", iResultForHospitalList);
	// The page number is 1-based on the wire: pageNum 0 asks for page "1", and pageNum 2 asks for
	// page "3".
	connect.hospitalNearby(curCityId, stringInput,getlon()+"", getlat()+"",(pageNum+1)+"");
}

public String getCityId() {
	// Returns only what setCityId stored; the list request takes its city from GlobalData instead.
	return cityId;
}

public void setCityId(String cityId) {
	this.cityId = cityId;
}
public double getlat() {
	// getlat and getlon both need the fragment to be attached, since getActivity() is dereferenced
	// directly.
	MyApplication mApp = (MyApplication) getActivity().getApplication();
	return mApp.getlat();
}
public double getlon() {
	MyApplication mApp = (MyApplication) getActivity().getApplication();
	return mApp.getlon();
}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent page tracking: onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("SearchHospitalFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchHospitalFragment");
	}

	@Override
	public void onDestroyView() {
		// Each created view loads its own sound pool.
		sp.release();
		super.onDestroyView();
	}
}
