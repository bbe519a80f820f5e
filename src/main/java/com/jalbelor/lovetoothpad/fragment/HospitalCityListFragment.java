/*
 * Shows a city picker for hospital search. The city list comes from a copy saved on the SD card
 * when one exists. Otherwise it comes from a server request, and that reply is kept in the
 * application object and written to the SD card together with the current time. initData flattens
 * the cities into one list of strings, and tapping a row finds the city with that name, hands it
 * to MainActivity's nearby-hospital fragment and caches it under Key_city.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.adapter.CityListAdapter;
import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.CityListBean;
import com.jalbelor.lovetoothpad.bean.HospitalCityBean;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

//城市锁引
public class HospitalCityListFragment extends BaseFragment implements
		View.OnClickListener {
	
	/**
	 * Cache key under which the tapped city is stored after navigation.
	 */
	public final static String Key_city = "HospitalCityListFragment_Key_city";// 城市锁引

	/**
	 * 返回键
	 */
	private RelativeLayout relative_back;
	/**
	 * 找到控件里面的ListView
	 */
	private ListView listView;
	private int height;
	private LinearLayout layoutIndex; // 显示A到Z的视图布局
	private TextView tv_show;

	/**
	 * 城市列表
	 */
	private ArrayList<HospitalCityBean> arrayListCityBean;

	/**
	 * 存储分组字母及城市名
	 */
	private ArrayList<String> arrayListString;

	/**
	 * SD card key for the time of the last successful city list download.
	 */
	private final String cityListTime = "cityListTime";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hospital_citylist, null);
		initView(view);

		getDataBody();

		return view;
	}

	/**
	 * 数据加载
	 */
	private void getDataBody() {
		// 城市列表数据
		bean = null;
		// The field is cleared before the read, and whatever readFromSdcard returns replaces it. A
		// null result means no saved list, so the list is requested from the server.
		bean = CacheUtile.readFromSdcard("getcitylist", bean);
		if (bean != null) {
			arrayListCityBean = bean.getList();
			initData();
		} else {
			reqCityList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_back:
			((MainActivity) getActivity()).userdefinedFragManager(0,
					MainActivity.Alias_HospitalNearFragment, null);
			break;

		default:
			break;
		}
	}

	/**
	 * 实例化
	 * 
	 * @param view
	 */
	private void initView(View view) {
		layoutIndex = (LinearLayout) view.findViewById(R.id.layout);
		// The alpha byte 00 makes the index background fully transparent.
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		listView = (ListView) view.findViewById(R.id.listView1);
		relative_back = (RelativeLayout) view.findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);
		tv_show = (TextView) view.findViewById(R.id.tv);
		// Starts hidden.
		tv_show.setVisibility(View.INVISIBLE);
	}

	/**
	 * 请求数据
	 */
	public void reqCityList() {
		ISSConnect issConnect = new ISSConnect(getActivity(), "",
				iResultCityList);
		// The reply comes back through iResultCityList.
		issConnect.getcitylist(0);
	}

	/**
	 * 数据返回
	 */
	private IResult iResultCityList = new IResult() {

		@Override
		public void OnResult(String result) {
			JsonParserLocal parser = new JsonParserLocal();
			CityListBean bean = parser.parseCityList(result);
			// When parsing fails nothing is stored or written, and the list view keeps no adapter.
			if (bean != null) {
				// 保存到缓存
				MyApplication myApp = (MyApplication) getActivity()
						.getApplication();
				myApp.arrayListCityBean = bean.getList();

				arrayListCityBean = bean.getList();
				initData();

				Calendar calendarNow = Calendar.getInstance();
				// The download time is saved under cityListTime just before the list itself is
				// saved under "getcitylist".
				CacheUtile.writeToSdcard(cityListTime, calendarNow);
				CacheUtile.writeToSdcard("getcitylist", bean);
			}

		}

		@Override
		public void OnFail(String fail) {

		}

		@Override
		public void OnCacnel() {

		}
	};
	/**
	 * These are 27 index labels, 热门 followed by A to Z. strSort holds the same labels with 热门
	 * moved to the end.
	 */
	private String[] str = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	private String[] strSort = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "热门" };

	private CityListBean bean;

	/**
	 * 显示刷新数据
	 */
	public void initData() {
		// The list is rebuilt from scratch on each call and always begins with the 热门 header row.
		arrayListString = new ArrayList<String>();
		arrayListString.add("热门");

		if (arrayListCityBean != null) {

			for (int i = 0; i < arrayListCityBean.size(); i++) {
				HospitalCityBean bean = arrayListCityBean.get(i);
				// A city with hotval above zero is added here and again under its group below, so
				// it appears twice.
				if (bean.getHotval() > 0) {
					arrayListString.add(bean.getName());
				}
			}

			for (int i = 0; i < arrayListCityBean.size(); i++) {
				HospitalCityBean bean = arrayListCityBean.get(i);
				String group = bean.getGroup();
				// Cities with no group or group "*" are left out of the grouped part.
				if (group != null && !group.equals("*")) {
					// Headers appear in the order first met, not sorted. For example, cities B1
					// (group B), A1 (group A) and B2 (group B) give "B", B1, "A", A1, B2 after the
					// hot rows.
					int index = arrayListString.indexOf(group);
					if (index < 0) {
						arrayListString.add(group);
					}
					arrayListString.add(bean.getName());
				}
			}
		}

		// A new adapter is built on every call.
		CityListAdapter adapter = new CityListAdapter(getActivity(),
				arrayListString);
		listView.setAdapter(adapter);

		/**
		 * 点击事件
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are matched to cities by name only. If nothing matches, for example on a
				// tapped header, selectCity ends up null and nothing is picked.
				String rowText = arrayListString.get(position);
				HospitalCityBean selectCity = null;
				// The first city whose name equals the row text is chosen, so two cities with the
				// same name always resolve to the earlier one.
				for (int i = 0; arrayListCityBean != null && i < arrayListCityBean.size(); i++) {
					selectCity = arrayListCityBean.get(i);
					if (selectCity.getName().equals(rowText)) {
						break;
					}
					selectCity = null;
				}
				if (selectCity == null)
					return;

				((MainActivity) getActivity()).userdefinedFragManager(0,
						MainActivity.Alias_HospitalNearFragment, selectCity);

				// The city is cached only after MainActivity has been asked to switch fragments.
				MyApplication.getInstance().quickCache(Key_city, selectCity);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause to time this page in analytics.
		MobclickAgent.onPageStart("HospitalCityListFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HospitalCityListFragment");
	}
}
