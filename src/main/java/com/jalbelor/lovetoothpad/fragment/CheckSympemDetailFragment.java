/*
 * Shows one symptom's detail as HTML in a ProgressWebView, titled from the fragment arguments.
 * initControls reads the id and title, configures the web view, loads a refresh sound into a
 * SoundPool and calls getDetail. The detail handler checks "success", stores result.ver in
 * categoryId and calls loadTabView, which fetches the page for symptemId and loads it with
 * injected style and script. The SoundPool lives from view creation until onDestroyView.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.bean.SympemDetailBean;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.IResultHandler;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.view.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

public class CheckSympemDetailFragment extends BaseFragment {
	
	/**
	 * int key that downloadData passes to checkSympemDetail when no string id came with the
	 * arguments.
	 */
	private int id;
	private SympemDetailBean sympemDetail;
	private TextView textViewTitle;
	private SoundPool sp;// 声明一个SoundPool
	private int refreshSoundId;
	private String title;
	
	public static final String BUNDLE_KEY_INT_ID = "BUNDLE_KEY_INT_ID";
	public static final String BUNDLE_KEY_CONTENT_ID = "BUNDLE_KEY_CONTENT_ID";
	private String symptemId;
	
	LocalActivityManager manager = null;
	private ProgressWebView webView = null;
	
	/**
	 * doSevice plays the sound only while this is true and then resets it, so each time it is set
	 * the sound plays at most once.
	 */
	private boolean playRefreshSound = false;
	private String categoryId = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_symptem_detailt, null);
		initControls(view);
		return view;
	}
	
	private void initControls(View view) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Read as a String despite the key's name, and stays null when no arguments were
			// supplied.
			symptemId = bundle.getString(BUNDLE_KEY_INT_ID);
		}
		if(bundle != null && bundle.containsKey(BUNDLE_KEY_CONTENT_ID)){
			title = bundle.getString(BUNDLE_KEY_CONTENT_ID);
		}
		
		// The title must be read before this call, because initView sets the title text from it.
		initView(symptemId,view);

		// Up to 10 streams at once on the system stream; load is asynchronous, so the sound may
		// not be playable right after this returns.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		refreshSoundId = sp.load(mContext, R.raw.reflesh, 1); // 第2个参数为资源文件，第3个为优先级

		// Called last, so the web view and SoundPool exist before the response handler uses them.
		getDetail();
	}

	protected void doSevice(){
		if(playRefreshSound == true){
			sp.play(refreshSoundId, 1, 1, 0, 0, 1);
			playRefreshSound = false;
		}
	}
	
	public void initView(String symptemId,View view) {
		
		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewTitle.setText(title);
		
		webView = (ProgressWebView) view.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setSupportZoom(false); // 禁止缩放
		webSettings.setBuiltInZoomControls(false); // 不显示缩放工具
		
		// Every load bypasses the WebView cache and is fetched again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// 设置背景颜色 透明
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Loading the URL here and returning true keeps followed links inside this web view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		view.findViewById(R.id.buttonBack).setOnClickListener(btnClicker);

	}
	
	private View.OnClickListener btnClicker = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonBack:
				back();
				break;
			default:
				break;
			}
		}
	};
	
	private void loadTabView(String categoryId){
		getHtmlByCon("http://www.toothapp.example/app/sickinfo/"+symptemId+"?h=1");
	}

	private void getHtmlByCon(String url){
		
		ISSConnect con = new ISSConnect(mContext, "",new IResultHandler() {
			@Override
			public void OnResult(final String jsonStr) {
				try {
					// The script turns off text selection and the long-press callout for the whole
					// document.
					String jsStr = "<script>" + "document.documentElement.style.webkitUserSelect='none';" + "document.documentElement.style.webkitTouchCallout='none';"+ "</script>";
		
				
					// Puts a style block first that makes the body transparent over the page
					// background, then replaces every "170px" in the fetched HTML with "100%", so
					// a rule such as width:170px becomes width:100%.
					String s = "<style>body{-webkit-touch-callout: none;background-color:transparent;}</style>"+jsStr+jsonStr.replace("170px", "100%");
					// The charset is named in the MIME type as well, so the UTF-8 text is decoded
					// correctly.
					webView.loadData(s, "text/html; charset=UTF-8", "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		con.httpGetReq(url);
	}
	
	
	/**
	 * Used by downloadData: a parse failure shows the server's message as a toast; a successful
	 * parse is cached under the title and may play the refresh sound.
	 */
	private IResult iResultList = new IResult() {
		@SuppressLint("NewApi")
		@Override
		public void OnResult(String jsonStr) {
			sympemDetail = new JsonParserLocal().parseSympemDtail(jsonStr);

			if (sympemDetail == null) {
				String message = JsonParserLocal.getString(jsonStr, JsonParserLocal.message);
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			} else {
				CacheUtile.writeToSdcard("SympemDetailBean", sympemDetail,title);
				doSevice();
			}
		}

		@Override
		public void OnFail(String errorMsg) {
		}

		@Override
		public void OnCacnel() {
		}
	};
	
	private IResultHandler detailResult = new IResultHandler() {

		@Override
		public void OnResult(String jsonStr) {
			
			// Any value other than 1 is ignored with no feedback; "result" holds a nested JSON
			// string from which "ver" is read.
			int success = JsonParserLocal.getInt(jsonStr, "success");
			if (success == 1) {
				String resultStr = JsonParserLocal.getString(jsonStr, "result");
				categoryId = JsonParserLocal.getString(resultStr, "ver");
				loadTabView(categoryId);
				doSevice();
			}
			
		}
	};
	
	public void downloadData() {
		ISSConnect connect = new ISSConnect(mContext,"", iResultList);
		if (symptemId == null) {
			connect.checkSympemDetail(id);
		} else {
			connect.checkSympemDetail(symptemId);
		}

	}
	
	private void getDetail(){
		// Fields are set directly here, unlike the other requests, which pass context and handler
		// through the constructor.
		ISSConnect con = new ISSConnect();
		con.context = mContext;
		con.iResult = detailResult;
		con.getSympemDetail(symptemId);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart( "CheckSympemDetailFragment" ); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "CheckSympemDetailFragment" );
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the pool created during onCreateView; a new one is built each time the view is
		// recreated.
		sp.release();
	}
	
}
