/*
 * Builds the question-category screen: a grid of categories and an auto-advancing pager of board
 * images. onCreateView inflates the layout, and initView wires the grid and buttons and adds a
 * one-time layout listener that sizes the board area and grid rows and then calls loadCache. On a
 * first load with a network connection, two requests fetch the categories and the board list. Both
 * callbacks write their results to the sdcard cache through CacheUtile. The board callback
 * downloads the images, reloads everything from cache and starts PlayVideoTask, which moves the
 * pager every five seconds. Grid taps and the "my questions" tap open sub-fragments through
 * startFragmentOnSub, and onResume resets that area to AskDefaultFragment.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.AskDialog;
import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.adapter.AskGridViewAdapter;
import com.jalbelor.lovetoothpad.adapter.MyPagerAdapter;
import com.jalbelor.lovetoothpad.bean.CategoryBean;
import com.jalbelor.lovetoothpad.bean.GongGaoBean;
import com.jalbelor.lovetoothpad.bean.GongGaoListBean;
import com.jalbelor.lovetoothpad.client.DownloadImage;
import com.jalbelor.lovetoothpad.client.DownloadResult;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.IResultHandler;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.AsyncTaskExecutor;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.utile.ImageUtil;
import com.jalbelor.lovetoothpad.utile.NetworkConnnect;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AskFragment extends BaseFragment{
	private GridView gridViewCategorys;
	/**
	 * Starts true and is cleared once the requests are sent; onCreateView sets it true again while
	 * the category list is empty, so a recreated view that still has categories in memory skips
	 * the network.
	 */
	private boolean isloadflag = true;
	private AskGridViewAdapter adapter;
	private ViewPager viewPager;
	private MyPagerAdapter Pageradapter;
	private View myAskUnLine = null;  //"我的提问"下划线
	/**
	 * Set in onAttach; this Activity is used here for views, toasts, dialogs and the network
	 * check.
	 */
	private Activity mContext;
	private PlayVideoTask playVideoTask;
	private ButtonClickListen clickListen;
	private GongGaoListBean gongGaoListBean;
	private CirclePageIndicator pageIndicator;
	private  TextView txtmyask;
	private RelativeLayout relativeLayoutGonggao;
	private ArrayList<CategoryBean> arrayListCategorys = new ArrayList<CategoryBean>();
	/**
	 * Board image URLs in list order; its size also bounds the wrap-around in PlayVideoTask.
	 */
	private ArrayList<String> imageUrl =new ArrayList<String>();
	/**
	 * One ImageView per board image, passed to MyPagerAdapter; OnRecycle frees their bitmaps.
	 */
	private ArrayList<View> arrayList = new ArrayList<View>();

	private IResult iResultQuestionCategorys = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			ArrayList<CategoryBean> arrayListTemp = new JsonParserLocal().parseQuestionCategorys(jsonStr);
			// A null parse leaves both the shown categories and the cached copy unchanged.
			if (arrayListTemp != null) {
				arrayListCategorys.clear();
				arrayListCategorys.addAll(arrayListTemp);
				// Written under "questioncategorys", the key loadCache reads back.
				CacheUtile.writeToSdcard("questioncategorys",arrayListCategorys);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void OnFail(String errorMsg) {
			// Only a toast is shown, and the grid keeps whatever loadCache supplied from the
			// cache.
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		@Override
		public void OnCacnel() {
			
		}
	};

	/** Caches the board list and downloads its images, then rebuilds the pager and starts advancing it. */
	private IResult iResultBoard = new IResultHandler() {
		@Override
		public void OnResult(String jsonStr) {
			GongGaoListBean bean = new JsonParserLocal().parseGongGao(jsonStr);
			if (bean != null && bean.getList() != null) {
				// The list is cached before the download starts, so when loadCache runs after the
				// download it finds the list and looks up each image by CacheUtile.urlToPath.
				CacheUtile.writeToSdcard("reqboardlist", bean);
				ArrayList<String> urls = new ArrayList<String>();
				for (GongGaoBean board : bean.getList()) {
					urls.add(board.getUrl());
				}
				new DownloadImage(null, "", new DownloadResult() {
					@Override
					public void OnResult() {
						loadCache();
						// The null check keeps one auto-advance task per fragment even if board
						// results arrive more than once.
						if (playVideoTask == null) {
							playVideoTask = new PlayVideoTask();
							AsyncTaskExecutor.executeTaskAllVersion(playVideoTask);
						}
					}
					@Override
					public void OnFail(String msg) {
					}
					@Override
					public void OnCacnel() {
					}
				}).startDownload(urls);
			}
		}
	};

	private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id){
			// "#00ffffff" is fully transparent, so the "my questions" underline disappears while a
			// grid cell is highlighted.
			myAskUnLine.setBackgroundColor(Color.parseColor("#00ffffff"));//取消"我的提问"下划线变色
			adapter.selectPosition = position;
			adapter.notifyDataSetChanged();
			// The sub-fragment stack is emptied first, so the new category list replaces whatever
			// was shown rather than stacking on it.
			clearStack();
			AskListFragment fragment = new AskListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", (CategoryBean)gridViewCategorys.getItemAtPosition(position));
			fragment.setArguments(bundle);
			startFragmentOnSub(fragment, true);
		}
	};

	/**
	 * Decodes each cached file at full size; BitmapFactory.decodeFile returns null for a missing
	 * or unreadable file, which leaves that ImageView without a bitmap.
	 */
	public void loadImage(){
		arrayList.clear();
		for(int i=0;i<imageUrl.size();i++){
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String pathName = CacheUtile.urlToPath(imageUrl.get(i));
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			imageView.setImageBitmap(bitmap);
			arrayList.add(imageView);
		}
	}
	/**
	 * Expects every pager view to hold a BitmapDrawable; one without a bitmap (its board image not
	 * cached) is skipped. The isRecycled check makes repeated calls harmless.
	 */
	public void OnRecycle(){
		if (arrayList.size()>0) {
			for (int i=0;i<arrayList.size();i++) {
				ImageView imageView = (ImageView) arrayList.get(i);
				BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One listener instance is shared by the buttons wired in initView.
		clickListen = new ButtonClickListen();
	}

	/**
	 * Runs from the first global layout, after itemH is known, and again once the board images are
	 * downloaded. The pager is rebuilt even when no board images are cached, using whatever views
	 * arrayList holds.
	 */
	public void loadCache(){
		// The key matches the write in iResultQuestionCategorys, and a null read keeps the
		// categories already in memory.
		ArrayList<CategoryBean> arrayListTemp = CacheUtile.readFromSdcard("questioncategorys",arrayListCategorys);
		if (arrayListTemp != null) {
			arrayListCategorys.clear();
			arrayListCategorys.addAll(arrayListTemp);
			adapter.notifyDataSetChanged();
			gridViewCategorys.setOnItemClickListener(gridListener);
		}

		gongGaoListBean = CacheUtile.readFromSdcard("reqboardlist", gongGaoListBean);
		// A missing or empty board list leaves imageUrl and arrayList as an earlier call left
		// them.
		if(gongGaoListBean==null||gongGaoListBean.getList()==null||gongGaoListBean.getList().length==0){
			
		}else {
			if (imageUrl!=null) {
				imageUrl.clear();
			}
			GongGaoBean[] boards = gongGaoListBean.getList();
			for(int i=0;i<boards.length;i++){
				imageUrl.add(boards[i].getUrl());
			}
			loadImage();
		}
		// A new adapter is built on every call, so the pager and indicator always reflect the
		// current arrayList.
		Pageradapter = new MyPagerAdapter(arrayList);
		viewPager.setAdapter(Pageradapter);
		pageIndicator.setViewPager(viewPager);
	}

	/**
	 * Here the back button only frees the pager bitmaps and does not navigate.
	 */
	public void onButtonClick(View view){
		switch(view.getId()) {
		case R.id.buttonAsk:
			// Opens the dialog for a new question; unlike the follow-up in AskDetailFragment, it
			// passes no listener and no question id.
			AskDialog.getInstance().showInContext(mContext,null,null,null);
			break;
		case R.id.buttonBack:
			OnRecycle();
			break;
		}
	}

	public class ButtonClickListen implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onButtonClick(v);
		}
	}

	public void initView(View view){
		txtmyask = (TextView)view.findViewById(R.id.txtmyask);
		myAskUnLine = view.findViewById(R.id.myaskUnLine);
		gridViewCategorys = (GridView)view.findViewById(R.id.gridViewCategorys);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		relativeLayoutGonggao = (RelativeLayout) view.findViewById(R.id.relativeLayoutGonggao);

		adapter = new AskGridViewAdapter(mContext,arrayListCategorys);
		gridViewCategorys.setAdapter(adapter);
		gridViewCategorys.setOnItemClickListener(gridListener);

		ViewTreeObserver vto = gridViewCategorys.getViewTreeObserver();  
		// The listener removes itself after its first run, so the sizes are computed once, when
		// the grid first has a real height.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
			@Override  
			public void onGlobalLayout() {  
				relayoutImgScroll();
				int offset = ImageUtil.dip2px(mContext, 12);  //4*3=12，间隙总高度
				// Worked example: a grid 812 px high on a density-2 screen gives offset 24 and
				// itemH (812 - 24) / 4 = 197 px.
				adapter.itemH = (gridViewCategorys.getHeight()-offset)/4; //4是行数
				adapter.notifyDataSetChanged();
				loadCache(); //初始化图片动画
				gridViewCategorys.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}  
		});

		view.findViewById(R.id.buttonAsk).setOnClickListener(clickListen);
		txtmyask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectPosition -1 clears the grid highlight while the underline is shown in
				// blue.
				myAskUnLine.setBackgroundColor(Color.parseColor("#2773ba"));//设置下划线变色
				adapter.selectPosition = -1;
				adapter.notifyDataSetChanged();
				MyQuestionFragment fragment = new MyQuestionFragment();
				startFragmentOnSub(fragment, true);
			}
		});
	}
	
	/**
	 * Sets the board area's height to 9/18.5 of its width. For example, width 740 gives 740*9 =
	 * 6660 and 6660 / 18.5 = 360 px. A width of 0 before layout is skipped.
	 */
	private void relayoutImgScroll(){
		int width = relativeLayoutGonggao.getWidth();
		System.out.println("width:"+width);
		if (width>0) {
			int height = (int) (width*9/18.5);
			System.out.println("height:"+height);
			ViewGroup.LayoutParams params = relativeLayoutGonggao.getLayoutParams();
			params.height = height;
			relativeLayoutGonggao.setLayoutParams(params);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ask, null);
		initView(view);
		// An empty category list forces a network load even if an earlier view already cleared the
		// flag.
		if (arrayListCategorys==null||arrayListCategorys.size()==0) {
			isloadflag = true;
		}
		if (isloadflag&&NetworkConnnect.isConnect(mContext, true)) {
			ISSConnect connect = new ISSConnect(null, "",iResultQuestionCategorys);
			connect.questionCategorys();
			// The board list is requested together with the categories; its answer goes to
			// iResultBoard.
			new ISSConnect(null, "", iResultBoard).reqboardlist(4, 0);
			isloadflag = false;
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the worker thread, so PlayVideoTask's sleep throws and its loop
		// breaks.
		if (playVideoTask!=null&&!playVideoTask.isCancelled()) {
			playVideoTask.cancel(true);
		}
		clearStack();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AskFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AskFragment");
		// Every resume clears the sub-fragment stack and shows the default pane, so a category
		// list opened before the pause is replaced.
		clearStack();
		startFragmentOnSub(createDefault(), false);
	}

	@Override
	public BaseFragment createDefault(){
		return new AskDefaultFragment();
	}

	/**
	 * Adds a 200 dp logo, decoded by ImageUtil.getRes within the screen size, to the centered
	 * background pane of BaseDefaultFragment; the class is static so it can be created without an
	 * AskFragment.
	 */
	public static class AskDefaultFragment extends BaseDefaultFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			LinearLayout view = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
			
			int sw = GlobalData.getInstance().screenW;
			int sh = GlobalData.getInstance().screenH;
			int logoh = ImageUtil.dip2px(mContext, 200);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,logoh);
			ImageView logo = new ImageView(mContext);
			logo.setLayoutParams(lp);
			Bitmap logoImg = ImageUtil.getRes(mContext, R.drawable.img_default_logo, sw, sh);
			logo.setImageBitmap(logoImg);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			view.addView(logo);
			return view;
		}
	}

	/**
	 * Loops until interrupted: it sleeps 5 s, reads the pager state from the background thread and
	 * posts the next index, and the page change itself happens on the main thread in
	 * onProgressUpdate.
	 */
	class PlayVideoTask extends AsyncTask<Void,Integer,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			while(!Thread.interrupted()){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				if(pageIndicator.getmScrollState()==ViewPager.SCROLL_STATE_IDLE){//页面没有在滑动时才自动翻页
					int nextItem =viewPager.getCurrentItem()+1;
					// Wraps to the first image. With 3 images and current item 2, nextItem is 3,
					// which is at least 3, so it becomes 0; with no images it is always 0.
					if(nextItem>=imageUrl.size()){
						nextItem=0;
					}
					publishProgress(nextItem);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// true makes the change a smooth scroll rather than a jump.
			viewPager.setCurrentItem(values[0], true);
		}
	}
}
