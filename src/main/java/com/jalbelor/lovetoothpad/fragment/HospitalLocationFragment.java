/*
 * Shows one hospital on a Baidu map, centred on its coordinates at zoom 16 with a single marker
 * overlay that carries the hospital name and photo URL. A static field keeps the instance whose
 * view was created last, so other code can reach it through getInstance, call setHospitalBean and
 * message the handler to redraw. The map view's resume and pause calls follow the fragment's own.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.HospitalDetailBean;
import com.jalbelor.lovetoothpad.map.MyOverlay;
import com.jalbelor.lovetoothpad.map.MyOverlayItem;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;

public class HospitalLocationFragment extends Fragment{
	static HospitalLocationFragment fragment;
	private MapView mapview = null;
	private MapController controller = null;
	private HospitalDetailBean hospitalDetailBean;
	private HospitalBean hospitalBean;
	
	public HospitalLocationFragment(){
	}
	
	public HospitalLocationFragment(HospitalBean hospitalBean) {
		super();
		this.hospitalBean = hospitalBean;
	}

	/**
	 * Returns the instance whose view was created last, or a new one with no hospital, which draws
	 * nothing until setHospitalBean is called and the handler gets a message.
	 */
	public static HospitalLocationFragment getInstance(){
		if(fragment == null){
			fragment = new HospitalLocationFragment();
		}
		return fragment;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hospitallocationfragment, null);
		// Makes getInstance return this instance, whose map view now exists.
		fragment = this;
		mapview = (MapView) view.findViewById(R.id.bmapView);
		controller = mapview.getController();
		displayMap();
				
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapview.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapview.onPause();
	}

	@Override
	public void onDestroy() {
		// Lets go of this fragment, its map view and activity once it is gone.
		if (fragment == this)
			fragment = null;
		super.onDestroy();
	}
	
	/**
	 * Each message re-runs displayMap, which replaces the earlier overlay.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			displayMap();
		}
	};
	
	private void displayMap() {
		if(hospitalBean != null){
			Log.e("HospitalLocationFragment", "lat:"+hospitalBean.getLatitude()
					+"lon:"+hospitalBean.getLongitude());
			// Degrees become the integer microdegrees GeoPoint takes, e.g. latitude 39.9 becomes
			// 39900000; the int cast drops any smaller fraction.
			GeoPoint firstGP = new GeoPoint((int)(hospitalBean.getLatitude()*1e6),
					(int)(hospitalBean.getLongitude()*1e6));
			controller.setZoom(16.0f);
			mapview.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
			controller.setCenter(firstGP);
		
			String imgurl = hospitalBean.getPhotourl();
			String imagePath = CacheUtile.urlToPath(imgurl);
			File file = new File(imagePath);
			Log.e("imagePath", "imageurl:"+imgurl+"  "+"imagePath:"+imagePath+" "+file.exists());
			// 取得overlay
			MyOverlayItem item = new MyOverlayItem(firstGP, hospitalBean.getHospital(),"");// 绑定信息
			item.setImgUrl(imgurl);// 绑定图片
			View view_tip = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tip_view, null);
			MyOverlay overlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding),mapview, getActivity(),view_tip,item);	
			overlay.addItem(item);
			
			// Old overlays are removed before the new one is added, so only the current hospital's
			// marker shows.
			mapview.getOverlays().clear();
			mapview.getOverlays().add(overlay);			
			mapview.refresh();
		}
		
	}

	public HospitalBean getHospitalBean() {
		return hospitalBean;
	}

	public void setHospitalBean(HospitalBean hospitalBean) {
		this.hospitalBean = hospitalBean;
	}
	
}
