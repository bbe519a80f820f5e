/*
 * Shows a list of photo URLs as a swipeable pager inside a custom dialog, through a singleton
 * created on first use. showInContext copies the URLs and builds the dialog. The dialog's onCreate
 * callback finds the pager, installs the adapter, then fills the views list with one image view
 * per URL. The activity, dialog and views from the last call stay in the singleton until the next
 * call replaces them.
 */
package com.jalbelor.lovetoothpad;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.view.CustAlertDialog;
import com.jalbelor.lovetoothpad.view.XImageView;

import java.util.ArrayList;

public class PhotoDetailDialog {
	private static PhotoDetailDialog instance=null;
	/**
	 * Created on the first call and reused afterwards, so the fields keep the previous call's
	 * state until overwritten.
	 */
	public static PhotoDetailDialog getInstance(){
		if(instance==null){
			instance = new PhotoDetailDialog();
		}
		return instance;
	}
	
	private Activity context=null;
	private CustAlertDialog dialog=null;
	private ViewPager viewPager=null;
	private ArrayList<View> views=null;
	private ArrayList<String> photoUrlList=new ArrayList<String>(); 
	
	/**
	 * 显示单例
	 * @param context 活动界面
	 * @param list 图片地址列表
	 */
	public void showInContext(Activity context,ArrayList<String> list){
		this.context = context;
		// Clearing before copying makes a second call show only the new photos.
		this.photoUrlList.clear();
		this.photoUrlList.addAll(list);
		dialog = new CustAlertDialog.Builder(context,R.layout.alertdialog_photodetail){
			@Override
			protected void onCreate(CustAlertDialog dialog) {
				viewPager=(ViewPager)dialog.findViewById(R.id.viewPage);
				// The adapter is installed before loadData, so getAdapter() is set when
				// notifyDataSetChanged is called.
				viewPager.setOnPageChangeListener(onviewPageScroll);
				// A fresh views list is made each time the dialog is created.
				views=new ArrayList<View>();
				initViewPagerAdapter();
				loadData();
			}
		}.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		// The dialog is a square sized from 90% of the screen height, so a height of 800 px gives
		// 720 by 720.
		int w = (int)(GlobalData.getInstance().screenH*0.9);
		int h=w;
		dialog.getWindow().setLayout(w, h);
		dialog.show();
		}
	
	//更新视图
		private void loadData() {
			// One zoomable image view per URL; the 10 px side padding leaves a gap between
			// neighbouring pages.
			for(String url:photoUrlList){
				XImageView image= new XImageView(context);
				image.setImageUrl(url);
				image.setPadding(10, 0,10, 0);
				image.setIsTouch(true);
				views.add(image);
			}
			viewPager.getAdapter().notifyDataSetChanged();
		}

		//页面改变事件
		private ViewPager.OnPageChangeListener  onviewPageScroll=new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
			}                
		};
		
		//初始化page
		private void initViewPagerAdapter() {
			PagerAdapter mPagerAdapter = new PagerAdapter() {
	                        
				@Override
				public int getCount() {
					// The page count follows the views list, so an empty URL list gives zero
					// pages.
					return views.size();
				}
	 
				@Override
				public boolean isViewFromObject(View view, Object object) {
					// Each page's key object is its view itself, so identity comparison is enough.
					return view == object;
				}
	 
				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(views.get(position));
					return views.get(position);
				}
	 
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					// Removes the page's view from the pager; the view stays in the list and is
					// added back if the page is shown again.
					container.removeView(views.get(position));
				}
			};  
			viewPager.setAdapter(mPagerAdapter);
		}  
}
