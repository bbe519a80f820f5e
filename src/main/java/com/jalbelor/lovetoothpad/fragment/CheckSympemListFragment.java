/*
 * Lists symptoms in a pull-to-refresh XListView for the toothId taken from the arguments. The list
 * is read first from an SD-card cache keyed "textMode"+toothId and fetched through ISSConnect only
 * on a cache miss or a pull refresh. A fetched reply is parsed into a SymptemBean, shown through
 * the adapter and written back under the same key. In text mode a radio group switches toothId
 * between "1" and "2" and reloads. Tapping an item opens CheckSympemDetailFragment in the sub
 * area.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.adapter.SymptemListAdapter;
import com.jalbelor.lovetoothpad.bean.SymptemBean;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.view.XListView;
import com.umeng.analytics.MobclickAgent;

public class CheckSympemListFragment extends BaseFragment {
	
	
	private XListView mainList = null;
	private SymptemBean symptem = null;
	private SymptemListAdapter adapter = null;
	
	private View textOpArea = null;
	private RadioGroup radioGroup = null;
	
	/**
	 * Comes from the arguments, picks the title, and is overwritten with "1" or "2" by checkRadio
	 * in text mode; it forms part of the cache key.
	 */
	private String toothId = null;
	private boolean isTextMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_checksympemlist, null);
		
		initControls(view);
		
		return view;
	}
	
	private View.OnClickListener btnClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	
	private void initControls(View view) {
		Bundle bundle = getArguments();
		
		// Arguments must be set before the view is built, and "toothId" must be present, because
		// both are used below without null checks.
		if(bundle.containsKey("toothId")){
			toothId = bundle.getString("toothId");
		}
		
		if(bundle.containsKey("isTextMode")){
			isTextMode = bundle.getBoolean("isTextMode");
		}
		
		String titleStr = "恒牙列（成人）";
		
		// Any id containing "r" gets the child title; every other id keeps the adult title.
		if(toothId.contains("r")){
			titleStr = "乳牙列（儿童）";
		}
		
		TextView titleView = (TextView)view.findViewById(R.id.textViewTitle);
		titleView.setText(titleStr);
		
		titleView.setTextColor(Color.parseColor("#484848"));
		setNavBarBg(view, Color.WHITE);
		view.findViewById(R.id.buttonBack).setVisibility(View.GONE);
		view.findViewById(R.id.buttonRight).setVisibility(View.GONE);
		
		mainList = (XListView)view.findViewById(R.id.mainList);
		
		// Only pull-to-refresh is enabled; its onRefresh always goes to the network and skips the
		// cache.
		mainList.setPullLoadEnable(false);
		mainList.setPullRefreshEnable(true);
		mainList.setXListViewListener(xlistViewListener);
		mainList.setOnItemClickListener(onItemClickListener);
		
		// The adapter starts empty until loadData gives it the parsed list.
		adapter = new SymptemListAdapter(mContext, null);
		mainList.setAdapter(adapter);
		
		textOpArea = view.findViewById(R.id.textOpArea);
		textOpArea.setVisibility(isTextMode ? View.VISIBLE : View.GONE);
		
		radioGroup = (RadioGroup)view.findViewById(R.id.checkGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				checkRadio(group,checkedId);
			}
		});
		// Selects adultBtn when toothId is "1" and childBtn otherwise; outside text mode
		// checkRadio does nothing, so toothId stays as passed.
		checkRadio(radioGroup,toothId.equals("1")?R.id.adultBtn:R.id.childBtn);
		
		view.findViewById(R.id.buttonBack).setOnClickListener(btnClicker);
		view.findViewById(R.id.buttonRight).setOnClickListener(btnClicker);
		view.findViewById(R.id.textRight).setOnClickListener(btnClicker);
		
		getSympemListFromCache();
	}
	
	/**
	 * In text mode it marks the chosen button with white text and the rest with blue, maps
	 * childBtn to "2" and adultBtn to "1", then reloads the list for that key.
	 */
	private void checkRadio(RadioGroup group,int checkedId){
		if (isTextMode) {
			int count = radioGroup.getChildCount();
			
			for (int i = 0; i < count; i++) {
				RadioButton button = (RadioButton)radioGroup.getChildAt(i);
				
				if(button.getId() == checkedId){
					button.setTextColor(Color.WHITE);
					button.setChecked(true);
				}else{
					button.setTextColor(Color.parseColor("#65c3ed"));
					button.setChecked(false);
				}
			}
			if (checkedId == R.id.childBtn) {
				toothId = "2";
			}
			
			if (checkedId == R.id.adultBtn) {
				toothId = "1";
			}
			
			getSympemListFromCache();
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			SymptemBean.SymItemBean bean = (SymptemBean.SymItemBean)parent.getItemAtPosition(position);
			
			// 分组标题项不可点击
			if(bean.getId().equals(SymptemListAdapter.SECTAG)) return;
			
			String cid = null;
			String content = null;
			
			if (bean != null) {
				cid = bean.getId();
				content = bean.getText();
				// An item with id "-1" stands for the symptom as a whole, so the SymptemBean's own
				// id and content are sent instead of the item's.
				if (cid.equals("-1")) {
					cid = symptem.getId();
					content = symptem.getContent();
				}
			}
			
			CheckSympemDetailFragment fragment = new CheckSympemDetailFragment();
			
			
			Bundle bundle = new Bundle();
			bundle.putString(CheckSympemDetailFragment.BUNDLE_KEY_INT_ID, cid);
			bundle.putString(CheckSympemDetailFragment.BUNDLE_KEY_CONTENT_ID, content);
			fragment.setArguments(bundle);
			
			// Opens in the sub area, whereas the start screen opens its lists in the main area.
			startFragmentOnSub(fragment, true);
		}
	};
	
	/**
	 * Needs symptem to be non-null; both callers check this first.
	 */
	private void loadData(){
		String contentStr = symptem.getContent();
		String iconStr = symptem.getIcon();
		adapter.setData(symptem.getlist(),iconStr,contentStr);
		
		adapter.notifyDataSetChanged();
	}
	
	private XListView.IXListViewListener xlistViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			getSympemList();
		}

		@Override
		public void onLoadMore() {

		}

	};
	
	private IResult iResultList = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			symptem = new JsonParserLocal().parseSyspem(jsonStr);

			if (symptem != null) {
				loadData();
			} else {
				Toast.makeText(mContext, "数据解析失败", Toast.LENGTH_SHORT).show();
			}
			// Both indicators are stopped on every outcome, so a pull refresh never stays
			// spinning.
			mainList.stopRefresh();
			mainList.stopLoadMore();
			
			
			// Uses the key that getSympemListFromCache reads, so the next visit for this toothId
			// makes no request.
			CacheUtile.writeToSdcard("textMode"+toothId, symptem);
		}
		
		@Override
		public void OnFail(String errorMsg) {
			mainList.stopRefresh();
			mainList.stopLoadMore();
		}

		@Override
		public void OnCacnel() {
			mainList.stopRefresh();
			mainList.stopLoadMore();
		}
	};
	
	private void getSympemListFromCache(){
		// A non-null cached entry is shown without any request; only a miss goes to the network.
		symptem = CacheUtile.readFromSdcard("textMode"+toothId, symptem);
		if(symptem != null){
			loadData();
		}else{
			getSympemList();
		}
		
	}

	private void getSympemList() {

		ISSConnect con = new ISSConnect(mContext, "",iResultList);
		// isTextMode is sent with toothId, so the two modes request and cache their lists
		// separately.
		con.getSymepemList(isTextMode,toothId);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart( "CheckSympemListFragment" ); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "CheckSympemListFragment" );
	}
	
}
