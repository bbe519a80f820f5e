/*
 * Shows a paged list of hospitals near the device for the current city, and opens a hospital's
 * details when a row is tapped. Each list request goes through getDataFromNet, which sends
 * longitude, latitude and a 1-based page number through ISSConnect; isRequestNetwork allows only
 * one list request at a time. iResultForHospitalList clears that flag, parses a PageBean, caches
 * the page on the SD card under the city id, replaces or appends rows, and starts photo downloads
 * whose completion redraws the list. pageNum is a 0-based index shared by pull-to-refresh,
 * load-more, city changes and the callbacks, and a failed load-more gives its page back. A tapped
 * row is cached, its bind detail is requested, and on success the detail is cached and the
 * location fragment is opened.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.adapter.HospitalListAdapter;
import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.CityListBean;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.HospitalCityBean;
import com.jalbelor.lovetoothpad.bean.HospitalDetailBean;
import com.jalbelor.lovetoothpad.bean.PageBean;
import com.jalbelor.lovetoothpad.client.DownloadImage;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class HospitalNearFragment extends BaseFragment implements
		View.OnClickListener {

	static View mPopView = null;
	// Keys for the application quick cache: key_HospitalBean is written when a row is tapped, and
	// key_HospitalDetailBean when the detail reply parses.
	public static String key_HospitalDetailBean = "HospitalDetailBean";
	public static String key_HospitalBean = "HospitalBean";

	private Button btnGetCity;

	private Button buttonCity;
	private Button buttonSearchText;

	private String stringInput = "";
	private HospitalListAdapter adapter;
	private String myCity = "";
	// Backing list handed to HospitalListAdapter; it is only cleared and appended in place, never
	// reassigned.
	private ArrayList<HospitalBean> aryTableData = new ArrayList<HospitalBean>();
	private int requestCodeLocal = 100;
	private final String cityListTime = "cityListTime";
	// Set only by pull-to-refresh and consumed once in hospitalTableReloadData, so load-more pages
	// play no sound.
	private boolean playRefreshSound = false;
	private XListView listViewHospital;
	// True from sending a list request until any of its three callbacks runs; while true, further
	// list requests and load-more are dropped.
	private boolean isRequestNetwork = false;
	// 0-based page index; requests send pageNum + 1, so index 0 asks for page "1".
	private int pageNum = 0;
	private PageBean<HospitalBean> pageBean;
	// Total page count from the last reply. Starting at 1 makes load-more at pageNum 0 stop as
	// last page (0 + 1 >= 1) until a reply raises it.
	private int allPage = 1;
	private ArrayList<HospitalBean> arrayListHospitalBean;
	private SoundPool sp;
	private int refreshSoundId;
	private MyApplication myApp;
	private HospitalCityBean selectCity;
	private CityListBean bean;
	private ISSConnect connect;
	private ArrayList<String> arrayListUrl;
	private View view_loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A city picked in HospitalCityListFragment arrives through this cache entry. Paging
		// restarts whenever the view is created (also on Back from search or the city list), and
		// the choice is persisted before the first request reads curCityId.
		pageNum = 0;
		HospitalCityBean cityObj = (HospitalCityBean) MyApplication
				.getInstance().popCache(HospitalCityListFragment.Key_city);
		// Without a picked city the old rows stay in aryTableData until the page-0 reply clears
		// them in hospitalTableReloadData.
		if (cityObj != null) {

			allPage = 1;
			aryTableData.clear();
			GlobalData.getInstance().curCity = cityObj.getName();
			GlobalData.getInstance().curCityId = cityObj.getId() + "";
			GlobalData.getInstance().writeData();
		}

		View view = inflater.inflate(R.layout.fragment_hosptalnear, null);
		initView(view);
		// Must follow initView, which looks up listViewHospital and view_loading used here.
		this.showLoading(true);
		initHospitalTableLister();
		initHospitalCellLister();
		// Sends the request for the current pageNum, which is 0 here.
		getDataFromCache();
		return view;
	}

	@Override
	public void onDestroy() {
		// Stops location updates and the map manager held by the application when the fragment
		// goes away; getActivity() must still be attached here.
		MyApplication app = (MyApplication) getActivity().getApplication();
		app.stopLocation();
		if (app.mBMapManager != null) {
			app.mBMapManager.stop();
		}
		iResultForHospitalList = null;
		downloadResult = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Each created view loads its own sound pool.
		sp.release();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// The city button opens the city list with first argument 0; search opens the search
		// fragment with 0 and the default fragment with 1.
		switch (v.getId()) {
		case R.id.buttonCity:
			((MainActivity) getActivity()).userdefinedFragManager(0,
					MainActivity.Alias_HospitalCityListFragment, null);
			break;
		case R.id.buttonSearchText:
			((MainActivity) getActivity()).userdefinedFragManager(0,
					MainActivity.Alias_SearchHospitalFragment, null);
			((MainActivity) getActivity()).userdefinedFragManager(1,
					MainActivity.Alias_DefaultFragment, null);
			break;
		}
	}

	public void initView(View view) {
		btnGetCity = (Button) view.findViewById(R.id.buttonCity);
		btnGetCity.setOnClickListener(this);
		buttonSearchText = (Button) view.findViewById(R.id.buttonSearchText);
		buttonSearchText.setOnClickListener(this);
		listViewHospital = (XListView) view.findViewById(R.id.listViewHospital);
		this.view_loading = view.findViewById(R.id.view_loading);
		isRequestNetwork = false;

		// 初始化声音池
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// The refresh sound is loaded per view into the pool created just above, and played later
		// by hospitalTableReloadData.
		refreshSoundId = sp.load(getActivity(), R.raw.reflesh, 1);
		myApp = (MyApplication) getActivity().getApplication();
		myCity = myApp.getNowCity();
		// Shows GlobalData's city, which onCreateView has already updated if a city was picked.
		btnGetCity.setText(GlobalData.getInstance().curCity);

		// 获取绑定的 bookid、inboxid、trendid
		String bookIdStr = CacheUtile.getUserInfo("bindbookid");
		// Each binding id is parsed only when stored and non-empty, otherwise it stays 0; all
		// three are sent with the detail request. A non-numeric value makes parseInt throw.
		if (bookIdStr != null && bookIdStr.length() > 0)
			bookId = Integer.parseInt(bookIdStr);
		String inboxIdStr = CacheUtile.getUserInfo("bindinboxid");
		if (inboxIdStr != null && inboxIdStr.length() > 0)
			inboxId = Integer.parseInt(inboxIdStr);
		String trendIdStr = CacheUtile.getUserInfo("bindtrendid");
		if (trendIdStr != null && trendIdStr.length() > 0)
			trendId = Integer.parseInt(trendIdStr);
	}

	// listViewHospital 滚动事件处理
	public void initHospitalTableLister() {

		listViewHospital.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh while a load-more is pending is dropped: that reply ends the spinner, and
				// its page would otherwise be taken for page 0.
				if (isRequestNetwork)
					return;
				playRefreshSound = true;
				pageNum = 0;
				getDataFromNet();
				listViewHospital.setPullLoadEnable(true);

				// curCityId must hold a number or parseInt throws. The request has already been
				// sent; its reply writes page 0 back into the folder removed here.
				int cityId = Integer.parseInt(GlobalData.getInstance().curCityId);
				if (cityId == 0) {
					CacheUtile.removeCacheFolder("hospitallist" + 0);
				} else {
					CacheUtile.removeCacheFolder("hospitallist" + cityId);
				}
			}

			@Override
			public void onLoadMore() {
				// Example: allPage 3, pageNum 2 gives 3 >= 3, so the toast shows and pull-up is
				// disabled; with pageNum 1, 2 < 3, so pageNum becomes 2 and page "3" is requested.
				if (pageNum + 1 >= allPage) {
					Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_LONG)
							.show();
					listViewHospital.setPullLoadEnable(false);

				} else if (!isRequestNetwork) {
					pageNum++;
					getDataFromCache();
				}
			}

		});
	}

	// Linear search of the application's city list for the first entry whose name equals myCity;
	// null when the list is absent or nothing matches.
	public HospitalCityBean getCityBean(String cityName) {
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		if (myApp.arrayListCityBean != null) {
			for (int i = 0; i < myApp.arrayListCityBean.size(); i++) {
				HospitalCityBean cityBean = myApp.arrayListCityBean.get(i);
				if (myCity.equals(cityBean.getName())) {
					return cityBean;
				}
			}
		}
		return null;
	}

	public void getDataFromCache() {
		getDataFromNet();
	}

	@SuppressLint("SimpleDateFormat")
	public void getDataFromNet() {

		// A call made while a list request is pending does nothing, so a new city or page asked
		// for then is not fetched.
		if (!isRequestNetwork) {
			isRequestNetwork = true;
			int cityId = Integer.parseInt(GlobalData.getInstance().curCityId);
			// A new connection is made for each request with a null context; replies go to
			// iResultForHospitalList.
			connect = new ISSConnect(null, "", iResultForHospitalList);
			if (cityId == 0) {
				// Arguments in order: city id (0 here), empty string, longitude, latitude, 1-based
				// page.
				connect.hospitalNearby(0, "", getlon() + "", getlat() + "",
						(pageNum + 1) + "");
			} else {
				connect.hospitalNearby(cityId, "", getlon() + "", getlat()
						+ "", (pageNum + 1) + "");
			}
		}
	}

	public void initHospitalCellLister() {
		adapter = new HospitalListAdapter(getActivity(), aryTableData);
		listViewHospital.setAdapter(adapter);
		listViewHospital.setPullLoadEnable(true);
		listViewHospital.setPullRefreshEnable(true);

		listViewHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position 含列表头，需减 1
				HospitalBean bean = aryTableData.get(position - 1);
				if (bean != null) {
					hospitalId = bean.getId();
					onItemClickBody(bean);
				}

				// selposition keeps the raw position, header included, so the adapter can mark the
				// tapped row.
				adapter.selposition = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void onItemClickBody(HospitalBean bean) {
		MyApplication app = (MyApplication) getActivity().getApplication();
		// The list bean is cached before the detail request so the next screen can read both.
		app.quickCache(key_HospitalBean, bean);

		getHospitalDetail(hospitalId, bookId, inboxId, trendId);
	}

	private void getHospitalDetail(String hospitalId, int bookId, int inboxId,
			int trendId) {
		// Unlike the list request, this connection gets the activity as its context.
		ISSConnect connect = new ISSConnect(getActivity(), "",
				iResultHospitalDetail);
		connect.getBindHosdetail(hospitalId,
				((MyApplication) getActivity().getApplication()).getlon()
						+ "",
				((MyApplication) getActivity().getApplication()).getlat()
						+ "", bookId, inboxId, trendId);
	}

	// Builds a HospitalBean from the current hospitalId and the name and coordinates of
	// hospitalDetailBean, which must already be set.
	private void loadHospitalDetail() {
		hospitalBean = new HospitalBean();
		hospitalBean.setId(hospitalId);
		hospitalBean.setHospital(hospitalDetailBean.getHospital());
		hospitalBean.setLongitude(hospitalDetailBean.getLongitude());
		hospitalBean.setLatitude(hospitalDetailBean.getLatitude());
	}

	private IResult iResultForHospitalList = new IResult() {

		@Override
		public void OnResult(String jsonStr) {
			// The loading view, the in-flight flag and both list spinners are reset first,
			// whatever the reply holds.
			showLoading(false);
			isRequestNetwork = false;
			listViewHospital.stopRefresh();
			listViewHospital.stopLoadMore();
			pageBean = new JsonParserLocal().parseHospitalPage(jsonStr);
			// A null page means the reply did not parse as a page; the reply's message field is
			// shown instead.
			if (pageBean == null) {
				String message = JsonParserLocal.getString(jsonStr,
						JsonParserLocal.message);
				Toast.makeText(myApp, message, Toast.LENGTH_LONG)
						.show();
				// A failed load-more gives its page back, so the next one asks for it again.
				if (pageNum > 0)
					pageNum--;
				return;
			} else {
				arrayListHospitalBean = pageBean.getList();
				// An empty page shows a toast and changes nothing: no cache write, rows and
				// allPage stay as they were.
				if (arrayListHospitalBean == null
						|| arrayListHospitalBean.size() == 0) {

					Toast.makeText(myApp, "亲，找不到你要的...",
							Toast.LENGTH_LONG).show();

				} else {
					int cityId = Integer
							.parseInt(GlobalData.getInstance().curCityId);
					if (cityId == 0) {
						// One cache folder per city, with one entry per 0-based page index.
						CacheUtile.writePageToSdcard("hospitallist0", pageNum,
								pageBean);
					} else {
						CacheUtile.writePageToSdcard("hospitallist" + cityId,
								pageNum, pageBean);
					}
					// Rows are shown before images arrive; downloadResult redraws once the
					// downloads finish.
					hospitalTableReloadData();

					arrayListUrl = new ArrayList<String>();
					// URLs follow the order of this page's rows.
					for (int i = 0; i < arrayListHospitalBean.size(); i++) {
						arrayListUrl.add(arrayListHospitalBean.get(i)
								.getPhotourl());
					}

					DownloadImage downloadImage = new DownloadImage(null, "",
							downloadResult);
					downloadImage.startDownload(arrayListUrl);
				}
			}
		}

		@Override
		public void OnFail(String errorMsg) {
			showLoading(false);
			isRequestNetwork = false;
			// Same page give-back as a failed parse, without a toast.
			if (pageNum > 0)
				pageNum--;
			if (listViewHospital != null) {
				listViewHospital.stopRefresh();
				listViewHospital.stopLoadMore();
			}
		}

		@Override
		public void OnCacnel() {
			showLoading(false);
			// Cancel only resets the flag and the UI; pageNum is left as is.
			isRequestNetwork = false;

			if (listViewHospital != null) {
				listViewHospital.stopRefresh();
				listViewHospital.stopLoadMore();
			}
		}
	};

	private IResult iResultHospitalDetail = new IResult() {

		@Override
		public void OnResult(String jsonStr) {
			JsonParserLocal jsonParserLocal = new JsonParserLocal();
			// A null detail shows a data error toast and stays on this screen.
			hospitalDetailBean = jsonParserLocal.parseHospitalDetail(jsonStr);
			if (hospitalDetailBean == null) {
				Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_LONG).show();
			} else {
				MyApplication app = (MyApplication) getActivity()
						.getApplication();
				app.quickCache(key_HospitalDetailBean, hospitalDetailBean);
				// Only the call's effect on the "allDoctorBean" entry matters; its return value is
				// ignored.
				MyApplication.getInstance().popCache("allDoctorBean");
				
				((MainActivity) getActivity()).userdefinedFragManager(1,
						MainActivity.Alias_HospitalLocationFragment, null);
				
			}
		}

		// Detail failures and cancels show nothing to the user.
		@Override
		public void OnFail(String errorMsg) {

		}

		@Override
		public void OnCacnel() {
		}
	};

	public ArrayList<HospitalCityBean> getCityList() {
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		return myApp.arrayListCityBean;
	}

	public void setCityList(ArrayList<HospitalCityBean> cityList) {
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		myApp.arrayListCityBean = cityList;
	}

	public double getlat() {
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		return myApp.getlat();
	}

	public double getlon() {
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		return myApp.getlon();
	}

	public void hospitalTableReloadData() {

		// Page 0 replaces the rows and later pages append. Example: page 0 with 10 hospitals gives
		// 10 rows, then page index 1 with 10 more gives 20.
		if (pageNum == 0) {
			aryTableData.clear();
		}
		for (HospitalBean hospitalBean : arrayListHospitalBean) {
			aryTableData.add(hospitalBean);
		}

		// Feeds the last-page test in onLoadMore.
		allPage = pageBean.getAllpage();
		adapter.notifyDataSetChanged();

		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listViewHospital.setRefreshTime(format.format(now));

		listViewHospital.stopRefresh();
		listViewHospital.stopLoadMore();
		if (playRefreshSound) {
			sp.play(refreshSoundId, 1, 1, 0, 0, 1);
			playRefreshSound = false;
		}

	}

	private DownloadResult downloadResult = new DownloadResult() {

		@Override
		public void OnResult() {

			// Redraws rows so the downloaded photos appear.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void OnFail(String errorMsg) {
		}

		@Override
		public void OnCacnel() {
		}
	};

	// Receives a HospitalCityBean in msg.obj, resets paging and the rows, persists the city as
	// onCreateView does, and requests the first page; a null obj is ignored.
	public Handler handle_showcity = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			selectCity = (HospitalCityBean) msg.obj;
			if (selectCity != null) {
				pageNum = 0;
				allPage = 1;
				aryTableData.clear();
				myCity = selectCity.getName();
				btnGetCity.setText(selectCity.getName());
				listViewHospital.setPullLoadEnable(true);
				GlobalData.getInstance().curCity = selectCity.getName();
				GlobalData.getInstance().curCityId = selectCity.getId() + "";
				GlobalData.getInstance().writeData();
				getDataFromNet();
			}
		}
	};
	// Filled by the detail reply and read by loadHospitalDetail.
	public HospitalDetailBean hospitalDetailBean = null;
	public HospitalBean hospitalBean = null;
	// Set from the tapped row and sent with the detail request.
	private String hospitalId = null;
	private int bookId = 0, inboxId = 0, trendId = 0;

	// Swaps the list and the loading view; when showing, it fills the loading view's header text
	// and time, hides its arrow and shows its progress bar.
	private void showLoading(boolean show) {
		if (show) {
			listViewHospital.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			((TextView) view_loading
					.findViewById(R.id.xlistview_header_hint_textview))
					.setText("正在加载...");
			((TextView) view_loading.findViewById(R.id.xlistview_header_time))
					.setText(format.format(new Date()));
			((ImageView) view_loading.findViewById(R.id.xlistview_header_arrow))
					.setVisibility(View.INVISIBLE);
			((ProgressBar) view_loading
					.findViewById(R.id.xlistview_header_progressbar))
					.setVisibility(View.VISIBLE);
		} else {
			listViewHospital.setVisibility(View.VISIBLE);
			view_loading.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume()  
	{  
		super.onResume(); 
		// Page analytics start and end are paired in onResume and onPause under the same name.
		MobclickAgent.onPageStart("HospitalNearFragment");
	}  
	  
	@Override
	public void onPause()   
	{  
		super.onPause();  
		MobclickAgent.onPageEnd("HospitalNearFragment");
	}  
}
