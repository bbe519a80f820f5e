/*
 * Runs the app's main screen. A radio group in the left bar picks a feature, and that feature's
 * fragment fills the main container. A sub container and a map container are toggled so that one
 * shows while the other is hidden. userdefinedFragManager routes alias strings to helper methods
 * that build and commit fragment transactions, some of them pushed on the back stack. mapState
 * records whether the hospital map is showing; onKeyDown reads it together with the back-stack
 * count to decide what Back does. initMap runs before setContentView so that the shared map
 * manager exists before any map view is created.
 */
package com.jalbelor.lovetoothpad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.HospitalCityBean;
import com.jalbelor.lovetoothpad.bean.HospitalDetailBean;
import com.jalbelor.lovetoothpad.fragment.AskFragment;
import com.jalbelor.lovetoothpad.fragment.CheckStartFragment;
import com.jalbelor.lovetoothpad.fragment.DoctorDetailFragment;
import com.jalbelor.lovetoothpad.fragment.HospitalCityListFragment;
import com.jalbelor.lovetoothpad.fragment.HospitalDetailFragment;
import com.jalbelor.lovetoothpad.fragment.HospitalNearFragment;
import com.jalbelor.lovetoothpad.fragment.PhotoDetailFragment;
import com.jalbelor.lovetoothpad.fragment.SearchHospitalFragment;
import com.jalbelor.lovetoothpad.map.MyOverlay;
import com.jalbelor.lovetoothpad.map.MyOverlayItem;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.CheckApp;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MainActivity extends BaseActivity {
	/**
	 * These alias strings act both as routing keys for userdefinedFragManager and as the tags
	 * under which the fragments are committed.
	 */
	public static final String Alias_DefaultFragment="DefaultFragment";
	public static final String Alias_HospitalLocationFragment="HospitalLocationFragment";
	public static final String Alias_HospitalNearFragment="HospitalNearFragment";
	public static final String Alias_HospitalDetailFragment="HospitalDetailFragment";
	public static final String Alias_DoctorDetailFragment="DoctorDetailFragment";
	public static final String Alias_PhotoDetailFragment="PhotoDetailFragment";
	public static final String Alias_HospitalCityListFragment="HospitalCityListFragment";
	public static final String Alias_SearchHospitalFragment="SearchHospitalFragment";
	
	/**
	 * LoctionFragment
	 */
	private SupportMapFragment locationFragment;
	private FragmentManager fragmentMana;
	
	/**
	 * 主显示区
	 */
	public FrameLayout subContain;
	public FrameLayout map_room;
	
	/**
	 * -1 means the map is hidden and 0 means the hospital location map is showing;
	 * userdefinedFragManager and onCheckRaiod set it, and onKeyDown reads it.
	 */
	private int mapState=-1;//定位
	/**
	 * 功能入口
	 */
	private RadioGroup radioGroup = null;
	
	/***
	 * 左侧入口
	 */
	private LinearLayout leftBar=null;
	/**
	 * Value in dp; initControls and leftBarW() convert it to pixels through ImageUtil.dip2px.
	 */
	private final int leftBarW=120;// LeftBar 的初始默认宽度
	
	
	/**
	 * 定位
	 */
	private MapView mapview;
	
	private HospitalCityBean newCity = null;
	public HospitalDetailBean hospitalDetailBean=null;
	public HospitalBean hospitalBean=null;
	private MapController controller=null;
	/**
	 * Time of the last Back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMap();
		
		setContentView(R.layout.activity_main);
		locationFragment = SupportMapFragment.newInstance();
		initControls();	
		// The map fragment is added once, into map_room, under the location alias; later
		// navigation only toggles that container's visibility.
		fragmentMana.beginTransaction().add(R.id.map_room, locationFragment,Alias_HospitalLocationFragment).commitAllowingStateLoss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计时长
		
		// Map view and controller are fetched again on every resume; hospitalLocationBody uses
		// both, so it relies on this having run.
		mapview = locationFragment.getMapView();
		controller = mapview.getController();
		
		CheckApp.getInstance().isShowResult = false;
		CheckApp.getInstance().start(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the AskDialog singleton, whatever the request
		// code.
		AskDialog.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	private void initMap() {
		MyApplication app = (MyApplication) getApplication();
		// The manager is created once and kept in the application object, so a recreated activity
		// reuses it instead of initialising it again.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MyApplication.MyGeneralListener());
		}
	}
	
	private void initControls(){
		//fragmentManager
		fragmentMana= getSupportFragmentManager();
		
		subContain = (FrameLayout)findViewById(R.id.subContain);
		map_room = (FrameLayout)findViewById(R.id.map_room);
		leftBar = (LinearLayout)findViewById(R.id.leftBar);
		radioGroup = (RadioGroup) findViewById(R.id.mainRadio);
		ImageButton setBtn = (ImageButton) findViewById(R.id.usercenterBtn);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftBar.getLayoutParams();
		// The left bar width is set in code from the dp constant rather than taken from the
		// layout.
		lp.width=ImageUtil.dip2px(this, leftBarW);
		leftBar.setLayoutParams(lp);
		
		//事件处理
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onCheckRaiod(group, checkedId);
			}
		});
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings button passes a null group and its own id, reusing the same
				// dispatcher as the radio buttons.
				onCheckRaiod(null, R.id.usercenterBtn);
			}
		});
		// Shows the ask screen at start-up by calling the handler directly; this does not change
		// which radio button is checked.
		onCheckRaiod(radioGroup, R.id.faqBtn);
	}
	
	/**
	 * 功能按钮点击事件
	 * @param group
	 * @param checkedId
	 */
	private void onCheckRaiod(RadioGroup group,int checkedId){
		// Every selection first resets the screen: sub container visible, map hidden, mapState -1
		// and back stack emptied. Only then is the new content chosen.
		Fragment fragment = null;
		subContain.setVisibility(View.VISIBLE);
		map_room.setVisibility(View.GONE);
		mapState=-1;
		clearStack();
		if(checkedId== R.id.faqBtn){//问医生
			fragment = new AskFragment(); //创建实例
		}
		if(checkedId== R.id.checkBtn){//自检
			fragment = new CheckStartFragment(); //创建实例
		}
		if(checkedId== R.id.hospitalBtn){//找医院
			// Finding a hospital puts the default ask fragment in subContain. The nearby-hospital
			// list then goes into mainContain through the alias router, because a replaceid of 0
			// selects mainContain.
			fragmentMana.beginTransaction().replace(R.id.subContain, new AskFragment().createDefault()).commitAllowingStateLoss();
			userdefinedFragManager(0, Alias_HospitalNearFragment, null);
		}else{
			if(checkedId== R.id.usercenterBtn){//设置
				showSeting();
			}
			// Only the ask and self-check choices set a fragment. Settings leaves it null, so the
			// main container keeps its current fragment while the dialog opens.
			if(fragment!=null){
				clearStack();
				showFragmentOnMain(fragment, false);
			}
		}
	}
	
	/**
	 * 容器,执行函数
	 * @param replaceid
	 * @param alias
	 * @param data
	 */
	public synchronized void userdefinedFragManager(int replaceid,String alias,Object data){
		//管理入口
		Fragment fragment=null;
		// 0 selects mainContain and any other value selects subContain; for example,
		// userdefinedFragManager(0, Alias_HospitalNearFragment, null) targets mainContain.
		int containerId = replaceid==0?R.id.mainContain:R.id.subContain;
		// Each body method receives a null fragment and so creates a new instance on every call.
		if(Alias_HospitalCityListFragment.equals(alias)){
			HospitalCityListBody(fragment, containerId, alias, data);
		}
		else if(Alias_HospitalNearFragment.equals(alias)){
			clearStack();
			mapState=-1;
			hospitalNearBody(fragment, containerId, alias, data);
		}
		else if(Alias_SearchHospitalFragment.equals(alias)){
			SearchHospitalBody(fragment, containerId, alias, data);
		}		
		else if(Alias_HospitalLocationFragment.equals(alias)){
			// mapState is set before the body runs, so later Back presses know the map is on
			// screen.
			mapState=0;
			hospitalLocationBody(fragment, containerId, alias, data);
		}
		else if(Alias_HospitalDetailFragment.equals(alias)){
			hospitalDetailBody(fragment, containerId, alias, data);
		}
		else if(Alias_PhotoDetailFragment.equals(alias)){
			photoDetailBody(fragment, containerId, alias, data);
		}
		else if(Alias_DoctorDetailFragment.equals(alias)){
			doctorDetailBody(fragment, containerId, alias, data);
		}
		else if(Alias_DefaultFragment.equals(alias)){
			// Committed under the tag "DefaultF" rather than the alias, and with no back-stack
			// entry.
			showDefaultFragment(new AskFragment().createDefault(), containerId, "DefaultF", null);
		}
	}
	
	private void showDefaultFragment(Fragment fragment,int replaceid,String alias,Object data){
		fragmentMana.beginTransaction().replace(replaceid, fragment,alias).commitAllowingStateLoss();
	}
	
	private void doctorDetailBody(Fragment fragment,int replaceid,String alias,Object data){
		if(fragment==null){
			fragment = new DoctorDetailFragment();
		}
		FragmentTransaction trans = fragmentMana.beginTransaction();
		trans.replace(replaceid, fragment,alias);
		// Pushing this replacement lets Back restore whatever the container held before.
		trans.addToBackStack(null);
		trans.commitAllowingStateLoss();
	}
	
	private void photoDetailBody(Fragment fragment,int replaceid,String alias,Object data){
		if(fragment==null){
			fragment = new PhotoDetailFragment();
		}
		FragmentTransaction trans = fragmentMana.beginTransaction();
		trans.replace(replaceid, fragment,alias);
		trans.addToBackStack(null);
		trans.commitAllowingStateLoss();
	}
	
	private void hospitalDetailBody(Fragment fragment,int replaceid,String alias,Object data){
		if(fragment==null){
			fragment = new HospitalDetailFragment();
		}
		
		FragmentTransaction trans = fragmentMana.beginTransaction();
		trans.replace(replaceid, fragment,alias);
		trans.addToBackStack(null);
		trans.commitAllowingStateLoss();
		
		// The detail view forces the sub container visible but leaves mapState as it was. Opened
		// from the map (mapState 0, one entry pushed), the next Back finds count 1 and shows the
		// map again.
		subContain.setVisibility(View.VISIBLE);
		map_room.setVisibility(View.GONE);
	}
	
	private void hospitalNearBody(Fragment fragment,int replaceid,String alias,Object data){
		if(fragment==null){
			fragment = new HospitalNearFragment(); //创建实例
		}
		// The replace is not pushed, and clearStack then pops every earlier entry, so the nearby
		// list becomes the root of the back stack.
		fragmentMana.beginTransaction().replace(replaceid, fragment, alias).commitAllowingStateLoss();
		clearStack();
	}
	
	private void showSeting(){//设置
		SettingDialog.getInstance().showInContext(this);
	}
	
	private void HospitalCityListBody(Fragment fragment,int replaceid,String alias,Object data){
		if(fragment==null){
			fragment = new HospitalCityListFragment(); //创建实例
		}
		FragmentTransaction trans = fragmentMana.beginTransaction();
		trans.replace(replaceid, fragment,alias);
		trans.addToBackStack(null);
		trans.commitAllowingStateLoss();
	}
	
	private void SearchHospitalBody(Fragment fragment,int replaceid,String alias,Object data){
		if(fragment==null){
			fragment = new SearchHospitalFragment(); //创建实例
		}
		FragmentTransaction trans = fragmentMana.beginTransaction();
		trans.replace(replaceid, fragment,alias);
		trans.addToBackStack(null);
		trans.commitAllowingStateLoss();
	}
	
	private void hospitalLocationBody(Fragment fragment,int replaceid,String alias,Object data){
		// The map is shown instead of the sub container; the back stack is left untouched.
		subContain.setVisibility(View.GONE);
		map_room.setVisibility(View.VISIBLE);
		//更新位置和数据
		hospitalDetailBean=(HospitalDetailBean)MyApplication.getInstance().popCache_N(HospitalNearFragment.key_HospitalDetailBean);
		hospitalBean=(HospitalBean)MyApplication.getInstance().popCache_N(HospitalNearFragment.key_HospitalBean);
		
		Log.e("MainActivity", "lat:"+hospitalBean.getLatitude()+"lon:"+hospitalBean.getLongitude());
		
		// Coordinates become integer microdegrees, so a latitude of 39.915 becomes 39915000.
		GeoPoint firstGP = new GeoPoint((int)(hospitalBean.getLatitude()*1e6), (int)(hospitalBean.getLongitude()*1e6));
		controller.setCenter(firstGP);
		controller.setZoom(16);
		
		
		String imgurl=hospitalBean.getPhotourl();
		String imagePath=CacheUtile.urlToPath(imgurl);
		File file =new File(imagePath);
		
		
		Log.e("imagePath", "imageurl:"+imgurl+"  imagePath:"+imagePath+" "+file.exists());
		// The marker carries the hospital name as its title, an empty snippet and the photo URL
		// for the inflated tip view.
		MyOverlayItem item = new MyOverlayItem(firstGP,hospitalBean.getHospital(),"");
		item.setImgUrl(imgurl);
		View view = LayoutInflater.from(this).inflate(R.layout.custom_tip_view, null);
		MyOverlay overlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding),mapview,this,view,item);
		overlay.addItem(item);
		//添加到map
		mapview.getOverlays().clear();
		mapview.getOverlays().add(overlay);
		// Redraws the map so the new centre and overlay appear.
		mapview.refresh();
	}
	
	/**
	 * 将替换MainContain中的fragment
	 * @param fragment
	 * @param isPushStack 返回堆栈
	 */
	public void showFragmentOnMain(Fragment fragment,boolean isPushStack){
		FragmentTransaction trans= getSupportFragmentManager().beginTransaction();
		// The tag is the class's toString, e.g. "class
		// com.jalbelor.lovetoothpad.fragment.AskFragment".
		trans.replace(R.id.mainContain, fragment,fragment.getClass().toString());
		// When true, Back restores the previous fragment in mainContain.
		if(isPushStack){
			trans.addToBackStack(null);
		}
		trans.commitAllowingStateLoss();
	}
	/**
	 * 将替换MainContain中的fragment
	 * @param fragment
	 */
	public void showFragmentOnMain(Fragment fragment){
		// Main-container replacements default to not being pushed on the back stack.
		showFragmentOnMain(fragment, false);
	}
	
	/**
	 * 将替换SubContain中的fragment
	 * @param fragment
	 * @param isPushStack 返回堆栈
	 */
	public void showFragmentOnSub(Fragment fragment,boolean isPushStack){
		FragmentTransaction trans= getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.subContain, fragment,fragment.getClass().toString());
		if(isPushStack){
			trans.addToBackStack(null);
		}
		trans.commitAllowingStateLoss();
	}
	/**
	 * 将替换SubContain中的fragment
	 * @param fragment
	 */
	public void showFragmentOnSub(Fragment fragment){
		// Unlike the main container, sub-container replacements default to being pushed.
		showFragmentOnSub(fragment, true);
	}
	
	public void back(){
		// Pops one back-stack entry, restoring the previous fragment in whichever container it
		// changed.
		getSupportFragmentManager().popBackStack();
	}
	
	public void clearStack(){
		// The count is read once. Each popBackStack call queues one asynchronous pop, so count
		// calls empty the stack once they run.
		int count = fragmentMana.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			fragmentMana.popBackStack();
		}
	}
	
	public int leftBarW(){
		// Pixel width of the left bar, for callers that lay out beside it.
		return ImageUtil.dip2px(this, leftBarW);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			int count = fragmentMana.getBackStackEntryCount();
			if(mapState==0){//当前为找医院状态
				// A single entry above the map, such as a detail opened from it: the map is shown
				// again and default handling pops that entry.
				if(count==1){//只有找医院当前一个
					subContain.setVisibility(View.GONE);
					map_room.setVisibility(View.VISIBLE);
					return super.onKeyDown(keyCode, event);
				}
				// With no entries, Back leaves map mode and returns to the sub container, and the
				// event is consumed.
				if(count==0){
					mapState=-1;
					subContain.setVisibility(View.VISIBLE);
					map_room.setVisibility(View.GONE);
					return true;
				}
			}
			
			// Outside those cases, any stacked entry is popped by the default Back handling.
			if(count>0){
				return super.onKeyDown(keyCode, event);
			}else{
				// With an empty stack on another tab, Back switches to the ask tab; this fires the
				// checked-change listener and rebuilds that screen.
				if(radioGroup.getCheckedRadioButtonId()!=R.id.faqBtn){
					radioGroup.check(R.id.faqBtn);
				}else{
					// Double press to exit. The first press shows a toast and records the time; a
					// second within 2000 ms finishes the activity and ends the process.
					if((System.currentTimeMillis()-exitTime) > 2000){
						Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
						exitTime = System.currentTimeMillis();                   
					} else {
						finish();
						System.exit(0);
					}
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
