/*
 * Runs the launch screen and decides how the user gets signed in before MainActivity opens.
 * onCreate checks storage, loads cached data, starts location and launches GetCityTask, and it
 * shows a cached ad image once when GlobalData asks for it. GetCityTask looks up the position from
 * the IP in the background, then calls justRegisterMode on the UI thread. justRegisterMode picks
 * login, auto-registration, token renewal or direct entry from the cached user id, mode and
 * expiry. The three IResult callbacks store the reply through CacheUtile, and every path ends in
 * jumpTo.
 */
package com.jalbelor.lovetoothpad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.AYPosition;
import com.jalbelor.lovetoothpad.bean.AutoRegisterBean;
import com.jalbelor.lovetoothpad.bean.LoginBean;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.utile.AsyncTaskExecutor;
import com.jalbelor.lovetoothpad.utile.Base64Utile;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.Constans;
import com.jalbelor.lovetoothpad.utile.DateToString;
import com.jalbelor.lovetoothpad.utile.GlobalData;
import com.jalbelor.lovetoothpad.utile.IpToAddress;
import com.jalbelor.lovetoothpad.utile.MyStrings;
import com.jalbelor.lovetoothpad.utile.OldUserInfo;
import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class WelcomeActivity extends BaseActivity {

	private LocationClient mLocClient;
	/**
	 * Filled from the "ShowAppHelp" system entry on each jumpTo call.
	 */
	private String showAppHelp = null;

	/**
	 * A non-null LoginBean means the login worked; a null bean falls back to auto-registration
	 * with the device MAC address.
	 */
	private IResult resultLogin = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			JsonParserLocal jp = new JsonParserLocal();
			LoginBean loginBean = jp.parseLogin(jsonStr);
			if (loginBean != null) {
				Toast.makeText(WelcomeActivity.this, "登录成功", Toast.LENGTH_LONG).show();
				// lastUserid is rewritten only when the logged-in id differs from the stored one.
				if (!loginBean.getUserid().equals(CacheUtile.getSystemInfo("lastUserid"))) {
					CacheUtile.setSystemInfo("lastUserid", loginBean.getUserid());
				}
				CacheUtile.setUserInfo("myToken", loginBean.getToken());
				// The expiry is stored after nowToExpire conversion, and justRegisterMode later
				// reads it back to compare with the current time.
				CacheUtile.setUserInfo("myExpire", DateToString.nowToExpire(loginBean.getExpire()));
				CacheUtile.setUserInfo("myNick", loginBean.getNick());
				CacheUtile.setUserInfo("myFaceurl", loginBean.getFaceurl());
				// Marks the account as normal, so justRegisterMode will not renew it through
				// autoRegister after it expires.
				CacheUtile.setUserInfo("myMode", Constans.RegisterType.normal.ordinalStr());
				jumpTo(MainActivity.class);
				CacheUtile.setUserInfo("bindHos", loginBean.getBondhosp());
			} else {// 登录失败
				// 自动注册
				ISSConnect conn = new ISSConnect(null, MyStrings.loading, resultAutoRegister);
				conn.autoRegister(getLocalMacAddress(), "");
			}
		}

		@Override
		public void OnFail(String errorMsg) {
			Toast.makeText(WelcomeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			jumpTo(MainActivity.class);
		}

		public void OnCacnel() {

		}
	};

	/**
	 * Stores the new identity under both lastUserid and autoUserid, and marks the mode auto so it
	 * can be renewed later.
	 */
	private IResult resultAutoRegister = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			System.out.println(jsonStr);
			try {
				JsonParserLocal jp = new JsonParserLocal();
				AutoRegisterBean autoRegisterBean = jp.parseAutoRegister(jsonStr);
				CacheUtile.setSystemInfo("lastUserid", autoRegisterBean.getUserID());
				CacheUtile.setSystemInfo("autoUserid", autoRegisterBean.getUserID());
				CacheUtile.setUserInfo("myUserId", autoRegisterBean.getUserID());
				CacheUtile.setUserInfo("myToken", autoRegisterBean.getToken());
				CacheUtile.setUserInfo("myNick", autoRegisterBean.getNick());
				CacheUtile.setUserInfo("myScore", autoRegisterBean.getScore());
				CacheUtile.setUserInfo("myFaceurl", autoRegisterBean.getFaceurl());
				CacheUtile.setUserInfo("myExpire", DateToString.nowToExpire(autoRegisterBean.getExpire()));
				CacheUtile.setUserInfo("myMode", Constans.RegisterType.auto.ordinalStr());

				CacheUtile.setUserInfo("bindHos", autoRegisterBean.getBondhosp());

			} catch (Exception e) {
				// A parse or storage failure is only printed, and MainActivity still opens below.
				e.printStackTrace();
			}
			jumpTo(MainActivity.class);
		}

		@Override
		public void OnFail(String errorMsg) {
			Toast.makeText(WelcomeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			jumpTo(MainActivity.class);
		}

		public void OnCacnel() {

		}
	};

	/**
	 * Renewal updates only the token, nick, score, face URL and expiry, and keeps the stored user
	 * id and mode.
	 */
	private IResult resultChangeToken = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			try {
				JsonParserLocal jp = new JsonParserLocal();
				AutoRegisterBean autoRegisterBean = jp.parseAutoRegister(jsonStr);
				CacheUtile.setUserInfo("myToken", autoRegisterBean.getToken());
				CacheUtile.setUserInfo("myNick", autoRegisterBean.getNick());
				CacheUtile.setUserInfo("myScore", autoRegisterBean.getScore());
				CacheUtile.setUserInfo("myFaceurl", autoRegisterBean.getFaceurl());
				CacheUtile.setUserInfo("myExpire", DateToString.nowToExpire(autoRegisterBean.getExpire()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			jumpTo(MainActivity.class);
		}

		@Override
		public void OnFail(String errorMsg) {
			Toast.makeText(WelcomeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			jumpTo(MainActivity.class);
		}

		public void OnCacnel() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an SD card the activity finishes before any layout is set, and the rest of
		// startup is skipped.
		if (!CacheUtile.haveSDCard()) {
			Toast.makeText(this, "请检查手机是否放入SD卡", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (!CacheUtile.initCache()) {
				Toast.makeText(this, "文件访问失败", Toast.LENGTH_SHORT).show();
				// If the cache cannot be set up, the whole process ends here.
				System.exit(0);
			} else {
				// OldUserInfo and GlobalData are loaded before GetCityTask starts, because its
				// completion calls justRegisterMode, which reads OldUserInfo, and the ad check
				// below reads GlobalData.
				OldUserInfo.getInstance().initData(this);
				GlobalData.getInstance().initData(this);
				MyApplication app = (MyApplication) getApplication();
				app.setLocationOption(false);
				app.startLocation();
				Log.i("test", "WelcomActivity   app.startLocation()");

				// This task drives the sign-in flow, since its onPostExecute calls
				// justRegisterMode.
				AsyncTaskExecutor.executeTaskAllVersion(new GetCityTask(), new Void[0]);

				setContentView(R.layout.activity_welcome);

				/**
				 * 广告图片显示
				 */
				ImageView adView = (ImageView) findViewById(R.id.adView);
				// The "1" flag is reset to "0" and saved only once the image has decoded, so an
				// unreadable image leaves the flag set and is tried again on the next launch.
				if (GlobalData.getInstance().isUseLoginUrl.equals("1")) {
					byte[] imgData = CacheUtile.readImageFromSdcard("loginad.png");

					Bitmap adImg = null;
					if (imgData != null) {
						adImg = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
					}

					if (adImg != null) {
						String bgColor = GlobalData.getInstance().loginRGB;
						GlobalData.getInstance().isUseLoginUrl = "0";
						GlobalData.getInstance().writeData();
						adView.setImageBitmap(adImg);
						adView.setVisibility(View.VISIBLE);
						try {
							// Color.parseColor throws on a color string it cannot parse, and
							// catching it keeps the ad image shown with its default background.
							adView.setBackgroundColor(Color.parseColor(bgColor));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				/**
				 * 统计时长
				 */
				MobclickAgent.openActivityDurationTrack(false);
			}

		}

	}

	@Override
	protected void onRestart() {
		// On restart, location, the city lookup and the layout are started again, so
		// justRegisterMode runs once more when the task finishes.
		MyApplication app = (MyApplication) getApplication();
		app.setLocationOption(false);
		app.startLocation();
		AsyncTaskExecutor.executeTaskAllVersion(new GetCityTask(), new Void[0]);
		setContentView(R.layout.activity_welcome);
		super.onRestart();
	}

	// 仅仅注册者模式
	public void justRegisterMode() {
		// Step 1 treats a missing or blank lastUserid, or a missing myMode, as never registered.
		String stringUserId = CacheUtile.getSystemInfo("lastUserid");
		String stringRegistMode = CacheUtile.getUserInfo("myMode");
		// 1##先检查以后注册过没
		if (stringUserId == null || stringUserId.trim().equals("") || stringRegistMode == null) {
			// 老版本的数据读取
			if (OldUserInfo.getInstance().isExist) {
				String userId = OldUserInfo.getInstance().userId;
				try {
					String userName = OldUserInfo.getInstance().userName;
					String stringPassword = OldUserInfo.getInstance().userPassword;
					String stringTemp = "";
					String stringPd = Base64Utile.encodeString(stringTemp);
					if (userName == null || userName.trim().equals("")) {// 如果用户名为空
						// 自动注册
						ISSConnect conn = new ISSConnect(null, MyStrings.loading, resultAutoRegister);
						conn.autoRegister(getLocalMacAddress(), "");
						return;
					}
					if (stringPassword == null || stringPassword.trim().equals("")) {// 如果密码为空
						// 自动注册
						ISSConnect conn = new ISSConnect(null, MyStrings.loading, resultAutoRegister);
						conn.autoRegister(getLocalMacAddress(), "");
						return;
					}
					ISSConnect conn = new ISSConnect(this, MyStrings.loading, resultLogin);
					conn.login(userName, stringPassword, stringPd);
				} catch (Exception e) {
					e.printStackTrace();
					// 自动注册
					ISSConnect conn = new ISSConnect(null, MyStrings.loading, resultAutoRegister);
					conn.autoRegister(getLocalMacAddress(), "");
				}
			} else {
				// 自动注册
				ISSConnect conn = new ISSConnect(null, MyStrings.loading, resultAutoRegister);
				conn.autoRegister(getLocalMacAddress(), "");
			}
		} else {
			// 2##以前注册过，现在判断是普通注册还是自动注册
			Constans.RegisterType registerModeEnum = Constans.RegisterType.getByOrdinal(stringRegistMode);
			// 找出过期时间
			String myExpire = CacheUtile.getUserInfo("myExpire");
			Date dateExpire = DateToString.StringToDate(myExpire);
			Date dateNow = new Date();
			// Once the stored expiry has passed, only auto-registered accounts are renewed here; other
			// accounts go on to MainActivity.
			if (dateNow.after(dateExpire)) {
				// 过期了
				if (registerModeEnum == Constans.RegisterType.auto) {
					// 如果是自动注册
					ISSConnect conn = new ISSConnect(null, "", resultChangeToken);
					conn.autoRegister(getLocalMacAddress(), "");
				} else {
					jumpTo(MainActivity.class);
				}

			} else {

				// 没过期，直接进入
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					public void run() {
						jumpTo(MainActivity.class);
					}
				}, 3000);
			}
		}
		return;
	}

	/**
	 * doInBackground runs off the UI thread for the network lookup, and onPostExecute runs on it.
	 */
	class GetCityTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			AYPosition result = new IpToAddress().getAddress();
			String nowCity = null;
			// A null position leaves nowCity null, so lastCity keeps its previous value.
			if (result != null) {
				MyApplication myApp = (MyApplication) getApplication();
				myApp.setIPposi(result);
				nowCity = myApp.getNowCity();
			}
			return nowCity;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				CacheUtile.setSystemInfo("lastCity", result);
			}

			// Sign-in goes ahead whether or not a city was found.
			justRegisterMode();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	public void readOldUserInfo() {

	}

	public void jumpTo(final Class<?> activityClass) {
		// A null value means the first run: the flag is saved as "1" and the start button is
		// shown, and the target Activity opens only when the button is tapped. Later runs go
		// straight on. In both cases finish takes the welcome screen off the back stack.
		showAppHelp = CacheUtile.getSystemInfo("ShowAppHelp");
		if (showAppHelp == null) {
			CacheUtile.setSystemInfo("ShowAppHelp", "1");
			ImageButton startbtn = (ImageButton) findViewById(R.id.startbtn);
			startbtn.setVisibility(View.VISIBLE);
			startbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(WelcomeActivity.this, activityClass));
					finish();
				}
			});
		} else {
			startActivity(new Intent(WelcomeActivity.this, activityClass));
			finish();
		}

	}
}
