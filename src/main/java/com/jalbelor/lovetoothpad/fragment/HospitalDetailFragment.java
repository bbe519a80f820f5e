/*
 * Shows one hospital's details and its doctor list. On view creation it wires the widgets, fills
 * the hospital fields from beans handed over through the application cache, then loads doctors
 * either from a cached list or from the server through ISSConnect. The server reply is parsed into
 * a page, written to the SD card cache, shown in the list and cached again for reuse, and then
 * each doctor's image is downloaded. The back control returns to the map area by popping the back
 * stack, and the refresh control forces a server reload.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.adapter.DoctorListAdapter;
import com.jalbelor.lovetoothpad.adapter.GalleryAdapter;
import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.DoctorBean;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.HospitalDetailBean;
import com.jalbelor.lovetoothpad.bean.ImageBean;
import com.jalbelor.lovetoothpad.bean.PageBean;
import com.jalbelor.lovetoothpad.client.DownloadImage;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.pushrefresh.ui.PullToRefreshScrollView;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.DistanceUtil;
import com.jalbelor.lovetoothpad.view.GalleryFlow;
import com.jalbelor.lovetoothpad.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HospitalDetailFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView textViewName, textViewDistance, phone, time, address, jj,
			jiaotong;
	private RelativeLayout relative_back;
	private GalleryFlow gallery1;
	private GalleryAdapter adapter;
	private RatingBar ratingBar1;
	private DoctorListAdapter adapter_doc;
	private ISSConnect connect;
	private NoScrollListView listView;
	private PageBean<DoctorBean> pageBean;
	private ArrayList<DoctorBean> arrayListDoctorBean;
	private SoundPool sp;
	private ImageView refresh;
	/**
	 * pageN and allpage are overwritten from each parsed doctor page; until the first reply both
	 * are 1.
	 */
	private int pageN = 1;
	private int allpage = 1;
	private boolean playRefreshSound = false;
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Key under which setHospitalData caches the hospital's gallery image URLs as an ArrayList of
	 * String.
	 */
	public static final String Key_ImageUrls = "HospitalDetailFragment_Key_ImageUrls";
	private int refreshSoundId;
	private ImageView byStyle;
	/**
	 * Set by setHospitalData from the application cache; getDocData and the doctor reply both use
	 * its id, so setHospitalData has to run first.
	 */
	private HospitalBean hospitalBean;
	/**
	 * Doctors currently shown; the same list is cached under "allDoctorBean" so a later view can
	 * show it without a request.
	 */
	private ArrayList<DoctorBean> allDoctorBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hospitaldetailfragment, null);
		// Order matters: initView creates the views and both adapters that setHospitalData fills,
		// and setHospitalData sets hospitalBean, whose id getDocData sends.
		initView(view);
		setHospitalData();
		// true lets a cached doctor list be reused instead of asking the server.
		getDocData(true);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Hides the activity's sub container and shows its map area again before popping this
		// fragment off the back stack.
		case R.id.relative_back: {
			((MainActivity) getActivity()).subContain.setVisibility(View.GONE);
			((MainActivity) getActivity()).map_room
					.setVisibility(View.VISIBLE);
			this.getActivity().getSupportFragmentManager().popBackStack();
		}
			break;
		// Passing false skips the cached list, so a refresh always requests page 1 from the
		// server.
		case R.id.refresh: {
			this.getDocData(false);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Any gallery click opens the photo detail screen; the clicked position is not passed on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((MainActivity) getActivity()).userdefinedFragManager(1,
				MainActivity.Alias_PhotoDetailFragment, null);

	}

	/**
	 * With isneed true, a non-empty list that popCache_N returns under "allDoctorBean" is shown
	 * and no request is made; a missing or empty list, or isneed false, falls through to a fresh
	 * request.
	 */
	private void getDocData(boolean isneed) {
		if (isneed) {
			allDoctorBean = (ArrayList<DoctorBean>) MyApplication.getInstance()
					.popCache_N("allDoctorBean");
			if (allDoctorBean != null && allDoctorBean.size() > 0) {
				adapter_doc = new DoctorListAdapter(getActivity(),
						allDoctorBean);
				listView.setAdapter(adapter_doc);
				adapter_doc.notifyDataSetChanged();
				return;
			}
		}
		// The shown list is replaced before the request, and the reply handler refills it.
		allDoctorBean = new ArrayList<DoctorBean>();
		connect = new ISSConnect(getActivity(), "", iResultDoctor);
		// Always asks for page 1 of this hospital's doctors; the reply arrives in iResultDoctor.
		connect.getDoctorList(hospitalBean.getId() , 1);
	}

	/**
	 * Handles the doctor list reply: a null parse result leaves the screen as it is, and failures
	 * and cancels do nothing.
	 */
	private IResult iResultDoctor = new IResult() {

		@Override
		public void OnResult(String jsonStr) {
			JsonParserLocal jsonParserLocal = new JsonParserLocal();
			pageBean = jsonParserLocal.parseDoctorList(jsonStr);
			if (pageBean != null) {
				arrayListDoctorBean = pageBean.getList();
				allpage = pageBean.getAllpage();
				pageN = pageBean.getPageno();
				// Stores the page on the SD card under a key built from the hospital id plus the
				// page number, e.g. "DoctList42" with page 1 for hospital 42.
				CacheUtile.writePageToSdcard(
						"DoctList" + hospitalBean.getId(),
						pageBean.getPageno(), pageBean);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				if (adapter_doc != null) {
					if (allDoctorBean == null) {
						allDoctorBean = new ArrayList<DoctorBean>();
					}
					// Cleared and refilled in place, so the list object cached under
					// "allDoctorBean" holds exactly the new page's doctors.
					allDoctorBean.clear();
					for (DoctorBean db : arrayListDoctorBean) {
						allDoctorBean.add(db);
					}
					if (allDoctorBean != null)
						MyApplication.getInstance().quickCache(
								"allDoctorBean", allDoctorBean);
					// A new adapter is built on the refilled list and set on the list view, so the
					// rows show the new page.
					adapter_doc = new DoctorListAdapter(getActivity(),
							allDoctorBean);
					listView.setAdapter(adapter_doc);
					adapter_doc.notifyDataSetChanged();
				}

				// Collects one image URL per doctor on this page, in list order, for a single
				// batch download.
				ArrayList<String> imageUrl = new ArrayList<String>();
				for (int i = 0; i < arrayListDoctorBean.size(); i++) {
					DoctorBean doctor = arrayListDoctorBean.get(i);
					String url = doctor.getUrl();
					imageUrl.add(url);
				}
				DownloadImage downloadImage = new DownloadImage(null, "",
						downloadResult);
				downloadImage.startDownload(imageUrl);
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
	 * When the batch download finishes, the gallery adapter is told to redraw.
	 */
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
	 * Reads the detail and summary beans that HospitalNearFragment cached, passes them on under
	 * DoctorDetailFragment's keys so the doctor detail screen can find them, and fills the header
	 * views.
	 */
	private void setHospitalData() {
		HospitalDetailBean hospitalDetailBean = (HospitalDetailBean) MyApplication
				.getInstance().popCache_N(HospitalNearFragment.key_HospitalDetailBean);
		hospitalBean = (HospitalBean) MyApplication.getInstance()
				.popCache_N(HospitalNearFragment.key_HospitalBean);
		MyApplication.getInstance().quickCache(
				DoctorDetailFragment.Key_HospitalBean_Doc, hospitalBean);
		MyApplication.getInstance().quickCache(
				DoctorDetailFragment.Key_HospitalDetailBean_Doc,
				hospitalDetailBean);
		textViewName.setText(hospitalDetailBean.getHospital());
		// Five stars at most; getLevel is shown as the rating directly.
		ratingBar1.setMax(5);
		ratingBar1.setRating(hospitalDetailBean.getLevel());
		phone.setText(hospitalDetailBean.getPhone());
		time.setText(hospitalDetailBean.getOpentime());
		address.setText(hospitalDetailBean.getAddress());
		// Removes "&nbsp;" entities from the description. getContent must not be null.
		jj.setText(hospitalDetailBean.getContent().replace("&nbsp;", ""));
		jiaotong.setText(hospitalDetailBean.getBusinfo());
		// Distance text and travel icon are set only when the summary bean was cached, and the
		// icon also needs a non-empty dist.
		if (hospitalBean != null) {
			DistanceUtil dtu = new DistanceUtil();
			textViewDistance.setText(dtu.getDistance(hospitalBean.getDist()));
			if (hospitalBean.getDist() != null
					&& !"".equals(hospitalBean.getDist())) {
				// dist must be an integer string, or parseInt throws. For example, 1200 (up to
				// and including 300000) shows the taxi icon, 400000 the plane and 500 or less
				// the walk icon.
				int dist = Integer.parseInt(hospitalBean.getDist());
				if (dist > 300000) {
					byStyle.setImageResource(R.drawable.img_plane);
				} else if (dist > 500) {
					byStyle.setImageResource(R.drawable.img_texi);
				} else {
					byStyle.setImageResource(R.drawable.img_walk);
				}
			}
		}
		// The gallery list is cleared first so that running this method again, as the handler
		// does, does not add the images twice.
		adapter.mImageUrlList.clear();
		ArrayList<String> imgs = new ArrayList<String>();
		for (ImageBean ibean : hospitalDetailBean.getHospimg()) {
			imgs.add(ibean.getUrly());
		}
		MyApplication.getInstance().quickCache(Key_ImageUrls, imgs);
		adapter.mImageUrlList.addAll(imgs);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Finds the views, registers click handlers, loads the refresh sound and installs both
	 * adapters, the doctor adapter on an empty list so the list view has an adapter before any
	 * data arrives.
	 */
	private void initView(View view) {
		refresh = (ImageView) view.findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		relative_back = (RelativeLayout) view.findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);
		gallery1 = (GalleryFlow) view.findViewById(R.id.gallery1);
		listView = (NoScrollListView) view.findViewById(R.id.listViewDoctor);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The doctor is read from the list's own adapter, so the clicked row and the cached
				// doctor match even while a refresh has replaced allDoctorBean.
				MyApplication.getInstance().quickCache(
						DoctorDetailFragment.Key_DoctorBean_Doc,
						parent.getItemAtPosition(position));
				((MainActivity) getActivity()).userdefinedFragManager(1,MainActivity.Alias_DoctorDetailFragment, null);
			}
		});
		ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
		textViewName = (TextView) view.findViewById(R.id.textViewName);
		textViewDistance = (TextView) view.findViewById(R.id.textViewDistance);
		byStyle = (ImageView) view.findViewById(R.id.byStyle);
		phone = (TextView) view.findViewById(R.id.phone);
		time = (TextView) view.findViewById(R.id.time);
		address = (TextView) view.findViewById(R.id.address);
		jj = (TextView) view.findViewById(R.id.jj);
		jiaotong = (TextView) view.findViewById(R.id.jiaotong);
		// Up to 10 streams on the system stream. refreshSoundId keeps the sound id returned by load.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		refreshSoundId = sp.load(getActivity(), R.raw.reflesh, 1);
		adapter = new GalleryAdapter(getActivity());
		gallery1.setAdapter(adapter);
		gallery1.setOnItemClickListener(this);

		allDoctorBean = new ArrayList<DoctorBean>();
		adapter_doc = new DoctorListAdapter(getActivity(), allDoctorBean);
		listView.setAdapter(adapter_doc);

	}

	/**
	 * Labels the pull-to-refresh view with the current time.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	/**
	 * Zero gives an empty string; any other time is formatted as month-day hour:minute, each part
	 * two digits, on the 24-hour clock.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Waits two seconds off the main thread, then on the main thread ends the pull-down refresh
	 * and updates its time label; it fetches no data.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		// 后台处理部分
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullScrollView.onPullDownRefreshComplete();

			// 加载完后设置刷新的时间
			setLastUpdateTime();
						
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Page start here and page end in onPause are reported to the Umeng analytics agent, so
		// the time spent on this screen is counted.
		MobclickAgent.onPageStart("HospitalDetailFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HospitalDetailFragment");
	}

	@Override
	public void onDestroyView() {
		// Each created view loads its own sound pool.
		sp.release();
		super.onDestroyView();
	}

	/**
	 * Each message re-runs setHospitalData, which reads the beans from the cache again and redraws
	 * the header and gallery.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setHospitalData();
		}
	};

}
