/*
 * Shows the symptom-check start screen: a full-screen background, four quadrant buttons, a toggle
 * between ASTATE and CSTATE, and a help button. A quadrant click combines the quadrant with
 * curState to choose one of eight CheckListFragment.CheckListShowType names, which is passed as
 * "pos" to a new CheckListFragment on the main area. The toggle flips curState and redraws both
 * images through changeMainBg. On every resume the sub area is cleared and a CheckDefaultFragment
 * logo page is pushed there. A help page opens once, the first time a view is built.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.view.XImageButton;
import com.umeng.analytics.MobclickAgent;

public class CheckStartFragment extends BaseFragment {
	
	private ImageView mainBg = null;
	private XImageButton changeBtn = null;
	
	/**
	 * Starts at ASTATE and is flipped only by the changeBtn click; both changeMainBg and the
	 * quadrant buttons read it, so the images and the "pos" sent always agree.
	 */
	private int curState = ASTATE;

	/**
	 * These values are only compared with curState, so they merely need to differ.
	 */
	private static final int ASTATE = 1;
	private static final int CSTATE = 2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_checkstart, null);
		
		initControls(view);
		
		// 首次进入时显示帮助页
		String flag = CacheUtile.getSystemInfo("ChekActivityFirst");
		// getSystemInfo returns null until the flag is written, and "1" is stored before the help
		// page starts, so later view creations skip it.
		if (flag == null) {
			CacheUtile.setSystemInfo("ChekActivityFirst","1");
			CheckHelpFragment help = new CheckHelpFragment();
			startFragmentOnMain(help, true);
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.clearStack();
	}
	
	private View.OnClickListener btnClicker = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// bundle stays null for changeBtn, helpBtn and unknown ids, so the check at the end
			// opens the list only for the four quadrant buttons.
			Bundle bundle = null;
			CheckListFragment fragment = new CheckListFragment();
			switch (v.getId()) {
			case R.id.ltBtn:
				bundle = new Bundle();
				// Example: ltBtn with curState ASTATE sends the name of LT_A; after one changeBtn
				// click the same button sends LT_C.
				bundle.putString("pos",curState == ASTATE ? CheckListFragment.CheckListShowType.LT_A.toString() : CheckListFragment.CheckListShowType.LT_C.toString());
				break;
			case R.id.rtBtn:
				bundle = new Bundle();
				bundle.putString("pos",curState == ASTATE ? CheckListFragment.CheckListShowType.RT_A.toString() : CheckListFragment.CheckListShowType.RT_C.toString());
				break;
			case R.id.lbBtn:
				bundle = new Bundle();
				bundle.putString("pos",curState == ASTATE ? CheckListFragment.CheckListShowType.LB_A.toString() : CheckListFragment.CheckListShowType.LB_C.toString());
				break;
			case R.id.rbBtn:
				bundle = new Bundle();
				bundle.putString("pos",curState == ASTATE ? CheckListFragment.CheckListShowType.RB_A.toString() : CheckListFragment.CheckListShowType.RB_C.toString());
				break;
			case R.id.changeBtn:
				
				if (curState == ASTATE) {
					curState = CSTATE;
				}else{
					curState = ASTATE;
				}
				// Redraws at once so the background and toggle icon match the new state.
				changeMainBg();
				break;
			case R.id.helpBtn:
				CheckHelpFragment help = new CheckHelpFragment();
				startFragmentOnMain(help, true);
				break;
			default:
				break;
			}
			
			if (bundle != null) {
				fragment.setArguments(bundle);
				startFragmentOnMain(fragment, true);
			}
		}
	};
	
	/**
	 * Sets the white nav bar and blue title, hides the back button, keeps mainBg and changeBtn for
	 * changeMainBg, and registers the shared btnClicker on all six buttons.
	 */
	private void initControls(View view) {
		TextView titleView = (TextView) view.findViewById(R.id.textViewTitle);
		titleView.setText("症状查查");

		titleView.setTextColor(Color.parseColor("#2773ba"));
		setNavBarBg(view, Color.parseColor("#ffffff"));
		
		view.findViewById(R.id.buttonBack).setVisibility(View.GONE);
		
		mainBg = (ImageView)view.findViewById(R.id.mainBg);
		changeBtn = (XImageButton)view.findViewById(R.id.changeBtn);
		
		// Every id must exist in this layout, because each result is used without a null check.
		int[] buttonIds = new int[] { R.id.ltBtn,R.id.rtBtn,R.id.lbBtn,R.id.rbBtn,R.id.changeBtn,R.id.helpBtn};
		for (int i = 0; i < buttonIds.length; i++) {
			View btn = view.findViewById(buttonIds[i]);
			btn.setOnClickListener(btnClicker);
		}
		// Must run after mainBg and changeBtn are assigned above, because changeMainBg uses both.
		changeMainBg();
	}
	
	private void changeMainBg(){
		// initData runs first so that screenW and screenH are filled before they bound the decoded
		// background.
		GlobalData.getInstance().initData(mContext);
		int sw = GlobalData.getInstance().screenW;
		int sh = GlobalData.getInstance().screenH;
		
		Bitmap mainBmp = ImageUtil.getRes(mContext, (ASTATE == curState) ? R.drawable.img_checkbg_a : R.drawable.img_checkbg_c,sw,sh,true);
		mainBg.setImageBitmap(mainBmp);
		
		
		// 150dp in pixels for the current density, used as both the width and the height bound of
		// the toggle icon.
		int maxS = ImageUtil.dip2px(mContext, 150);
		Bitmap btnBmp = ImageUtil.getRes(mContext, (ASTATE == curState) ? R.drawable.mark29_adult : R.drawable.mark29_child,maxS,maxS,true);
		changeBtn.reset();
		changeBtn.setBackgroundDrawable(new BitmapDrawable(btnBmp));
	}
	
	/**
	 * Placeholder for the sub area: it takes the LinearLayout built by BaseDefaultFragment and
	 * appends a full-width, 200dp-high logo drawn with FIT_CENTER.
	 */
	public static class CheckDefaultFragment extends BaseDefaultFragment{
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			LinearLayout view = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
			
			// Reads the screen size without calling initData, so it relies on changeMainBg having
			// already filled GlobalData during onCreateView.
			int sw = GlobalData.getInstance().screenW;
			int sh = GlobalData.getInstance().screenH;
			
			
			int logoh = ImageUtil.dip2px(mContext, 200);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,logoh);
			ImageView logo = new ImageView(mContext);
			
			logo.setLayoutParams(lp);
			Bitmap logoImg = ImageUtil.getRes(mContext, R.drawable.img_default_logo,sw,sh);
			logo.setImageBitmap(logoImg);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			view.addView(logo);
			
			return view;
		}
	}

	@Override
	public BaseFragment createDefault() {
		return new CheckDefaultFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with onPageEnd in onPause, so MobclickAgent times each visible stretch of this
		// page.
		MobclickAgent.onPageStart( "CheckStartFragment" );
		
		// Clearing and then pushing the default page on each resume returns the sub area to the
		// logo whenever this screen comes back.
		this.clearStack();
		
		this.startFragmentOnSub(createDefault(),false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "CheckStartFragment" );
	}
}
