/*
 * Shows a set of photos full screen in a ViewPager with an "n/total" title. getData reads the URL
 * list once from the application cache under HospitalDetailFragment.Key_ImageUrls, and loadData
 * builds one zoomable XImageView per URL. The pager adapter serves these prebuilt views by
 * position. curIndex follows the selected page, 1-based, and Back removes the cached URLs and pops
 * the back stack.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.view.XImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PhotoDetailFragment extends BaseFragment implements View.OnClickListener {

	private ImageButton buttonBack;

	/**
	 * 1-based, so pager index 0 shows as "1/n".
	 */
	private int curIndex = 1;
	private TextView titleView = null;
	private ViewPager viewPager = null;
	private ArrayList<View> views = null;
	private ArrayList<String> photoUrlList = new ArrayList<String>();

	private ViewPager.OnPageChangeListener onviewPageScroll = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// 上一页重置放大
			XImageView oldimage = (XImageView) views.get(curIndex - 1);
			// curIndex still names the old page here, so it must be read before it is updated.
			// Example: moving from index 0 to 1 resets views[0], then the title becomes "2/5" for
			// five photos.
			oldimage.reset();
			// 图片当前页设置
			curIndex = index + 1;
			// 页数标题
			titleView.setText(curIndex + "/" + photoUrlList.size());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photodetailfragment, null);
		// Must run before initView, whose loadData builds one view per URL in photoUrlList.
		getData();
		initView(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			// Back calls popCache on the URL key, while getData read it with popCache_N.
			MyApplication.getInstance().popCache(
					HospitalDetailFragment.Key_ImageUrls);
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}

	private void initView(View view) {
		buttonBack = (ImageButton) view.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);

		titleView = (TextView) view.findViewById(R.id.textViewTitle);
		viewPager = (ViewPager) view.findViewById(R.id.viewPage);
		viewPager.setOnPageChangeListener(onviewPageScroll);

		// Must exist before the adapter is set, because getCount reads it.
		views = new ArrayList<View>();
		initViewPagerAdapter();

		loadData();
	}

	private void getData() {
		photoUrlList.clear();
		@SuppressWarnings("unchecked")
		ArrayList<String> arr = (ArrayList<String>) MyApplication.getInstance()
				.popCache_N(HospitalDetailFragment.Key_ImageUrls);
		// With no URLs the pager stays empty and the title reads "1/0".
		if (arr != null && arr.size() > 0) {
			photoUrlList.addAll(arr);
		}
	}

	private void initViewPagerAdapter() {
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// 载入
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				// The page view itself is the key object, which isViewFromObject checks by
				// identity.
				return views.get(position);
			}

			// 移除
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(views.get(position));
			}
		};
		viewPager.setAdapter(adapter);
	}

	private void loadData() {
		for (String url : photoUrlList) {
			XImageView image = new XImageView(getActivity());
			Log.d("wjdebug", "Photo Url =======>>>>>>>>>   " + url);
			image.setImageUrl(url);
			image.setPadding(10, 0, 10, 0);
			image.setIsTouch(true);
			views.add(image);
		}
		// Tells the pager its page count changed after the views were added.
		viewPager.getAdapter().notifyDataSetChanged();
		titleView.setText(curIndex + "/" + photoUrlList.size());
	}
	
	@Override
	public void onResume()  
	{  
		super.onResume(); 
		MobclickAgent.onPageStart("PhotoDetailFragment");
	}  
	  
	@Override
	public void onPause()   
	{  
		super.onPause();  
		MobclickAgent.onPageEnd("PhotoDetailFragment");
	}  
}
