/*
 * Fetches the app's remote configuration, copies the returned URLs into GlobalData and saves them,
 * and offers an upgrade dialog when the server reports a newer version. start stores the Context
 * and fires ISSConnect.checkUpdate with onNetResult as the callback. The callback reads that
 * stored context for toasts and for the dialog, and it sets updateUrl before the user can press
 * the upgrade button. isShowResult decides whether "already latest" and failure toasts appear, and
 * whether the connection receives a context at all.
 */
package com.jalbelor.lovetoothpad.utile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jalbelor.lovetoothpad.R;
import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.client.IResult;
import com.jalbelor.lovetoothpad.client.IResultHandler;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;
import com.jalbelor.lovetoothpad.view.CustAlertDialog;

import org.json.JSONObject;

//检测应用更新
public class CheckApp {
	/**
	 * Created on the first getInstance call; every caller shares the same context, updateUrl and
	 * isShowResult.
	 */
	private static CheckApp instance = null;
	private Context context = null;
	private String updateUrl = null;
	/**
	 * Set this before calling start: true makes the check report up-to-date and failure results as
	 * toasts, false keeps it silent except for the upgrade dialog.
	 */
	public boolean isShowResult = false;
	
	public static CheckApp getInstance() {
		if (instance == null) {
			instance = new CheckApp();
		}
		return instance;
	}
	
	/**
	 * The context stored here is later used by the callback for toasts and by showTip for the
	 * dialog and for starting the browser activity.
	 */
	public void start(Context context) {
		this.context = context;
		
		ISSConnect con = new ISSConnect();
		con.iResult = onNetResult;
		// The connection gets the context only when results are meant to be shown; otherwise it
		// gets null.
		con.context = (isShowResult ? this.context : null);
		con.checkUpdate();
	}
	
	private IResult onNetResult = new IResult() {
		@Override
		public void OnResult(String jsonStr) {
			
			try {
				// Null responses and responses shorter than 4 characters are dropped without any
				// toast.
				if (jsonStr == null || jsonStr.length() < 4) {
					return;
				}
				JSONObject obj = new JSONObject(jsonStr);
				int success = obj.getInt("success");
				// Any success value other than 1 is reported as "already the latest version", not
				// as an error.
				if (success == 1) {					
					JSONObject resultObj = obj.getJSONObject("result");
					final String shareurl = JsonParserLocal.getString(resultObj, "shareurl");
					final String api = JsonParserLocal.getString(resultObj, "api");
					String abouturl = JsonParserLocal.getString(resultObj, "abouturl");
					String imgurl = JsonParserLocal.getString(resultObj, "imgurl");
					String sourceurl = JsonParserLocal.getString(resultObj, "sourceurl");
					String qrcode = JsonParserLocal.getString(resultObj, "qrcode");
					String imurl = JsonParserLocal.getString(resultObj, "imurl");
					String sympurl = JsonParserLocal.getString(resultObj, "sympurl");
					String bassurl = JsonParserLocal.getString(resultObj, "bassurl");
					String appurl = JsonParserLocal.getString(resultObj, "appurl");
					final String loginurl = JsonParserLocal.getString(resultObj, "loginurl");
					final String loginrgb = JsonParserLocal.getString(resultObj, "loginrgb");
					{//apk信息
						GlobalData.getInstance().aboutUrl = abouturl;
						GlobalData.getInstance().shareUrl = shareurl;
						GlobalData.getInstance().apiUrl = api;
						GlobalData.getInstance().imageUrl = imgurl;
						GlobalData.getInstance().photoUrl = sourceurl;
						GlobalData.getInstance().qrcode = qrcode;
						GlobalData.getInstance().IMUrl = imurl;
						GlobalData.getInstance().SympUrl = sympurl;
						GlobalData.getInstance().BassUrl = bassurl;
						GlobalData.getInstance().AppUrl = appurl;
						// The login image is fetched only when the server's loginurl differs from
						// the stored one. The new URL, colour and flag are stored inside the
						// download callback, so they change only once a response arrives.
						if (!loginurl.equals(GlobalData.getInstance().loginUrl)) {
							ISSConnect con = new ISSConnect();
							con.iResult = new IResultHandler() {
								@Override
								public void OnResult(String jsonStr) {
									GlobalData.getInstance().loginUrl = loginurl;
									GlobalData.getInstance().loginRGB = loginrgb;
									GlobalData.getInstance().isUseLoginUrl = "1";
									GlobalData.getInstance().writeData();
									// The response body is Base64-decoded and saved as
									// loginad.png.
									CacheUtile.writeImageToSdcard("loginad.png", Base64Utile.decode(jsonStr));
								}
							};
							con.httpGetReq(loginurl, true);
						}
						// Saves the URLs set above right away; the login-image callback calls
						// writeData again later because it runs after this line.
						GlobalData.getInstance().writeData();
					}
					{//app升级
						String url = JsonParserLocal.getString(
								resultObj, "url");
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}

						String version = JsonParserLocal.getString(
								resultObj, "ver");
						String tips = JsonParserLocal.getString(resultObj,
								"tips");

						if (compareVersion(version, MyApplication.VERSIONNAME)) {
							showTip(tips,
									"爱牙 V" + version + " 华丽升级了");
							// The dialog is already showing, but its upgrade button reads
							// updateUrl only when pressed, which is after this assignment.
							updateUrl = url;
						} else {
							if (context != null && isShowResult) {
								Toast.makeText(
										context,
										" 哎呦，不错哦，你用的<爱牙>是最新版本！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				} else {
					if (context != null && isShowResult) {
						Toast.makeText(context, " 哎呦，不错哦，你用的<爱牙>是最新版本！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void OnFail(String errorMsg) {
			if (context != null && isShowResult) {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void OnCacnel() {
			
		}
	};
	
	/**
	 * The positive button ("暂不升级") only dismisses the dialog. The negative button ("升  级") opens
	 * updateUrl with ACTION_VIEW, so whatever app handles that URL does the download.
	 */
	private void showTip(String tip, String title) {
		CustAlertDialog dialog = new CustAlertDialog.Builder(context, R.layout.alertdialog_update) {
            @Override
            protected void onCreate(CustAlertDialog dialog) {

            }
        }
                .setMessage(tip)
                .setTitle(title)
                .setPositiveButton("暂不升级", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("升  级", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Uri uri = Uri.parse(updateUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    }
                }).create();
        dialog.show();
	}
	
	/**
	 * Compares dot-separated numeric parts from left to right, and the first part that differs
	 * decides. If all shared parts are equal, the latest version counts as newer only when it has
	 * more parts: "1.10" vs "1.9" is true, "1.2.1" vs "1.2" is true, "1.2" vs "1.2" is false. A
	 * non-numeric part throws NumberFormatException, which the catch in OnResult absorbs.
	 */
	private boolean compareVersion(String latestVersion, String currentVersion) {
		boolean result = true;

		String[] latestParts = latestVersion.split("\\.");
		String[] currentParts = currentVersion.split("\\.");
		for (int i = 0; i < latestParts.length && i < currentParts.length; i++) {
			int latestPart = Integer.valueOf(latestParts[i]);
			int currentPart = Integer.valueOf(currentParts[i]);
			if (latestPart > currentPart) {
				return true;
			} else if (latestPart < currentPart) {
				return false;
			}
		}
		if (latestParts.length <= currentParts.length) {
			result = false;
		}
		return result;
	}
}
