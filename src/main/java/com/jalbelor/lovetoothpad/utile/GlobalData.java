/*
 * Process-wide singleton for server URLs, the current city, screen size and login-ad settings.
 * Every public String field is saved to a file on external storage as &-joined name=value pairs.
 * readData loads that file once when the instance is first created. CheckApp fills in the URLs and
 * calls writeData. The class also refreshes user info and renews an expired token through
 * ISSConnect, storing the results in CacheUtile.
 */
package com.jalbelor.lovetoothpad.utile;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.WindowManager;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.bean.AutoRegisterBean;
import com.jalbelor.lovetoothpad.bean.UserInfo;
import com.jalbelor.lovetoothpad.client.IResultHandler;
import com.jalbelor.lovetoothpad.client.ISSConnect;
import com.jalbelor.lovetoothpad.dataparser.JsonParserLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class GlobalData {
	private static GlobalData instance = null;

	public static final boolean isTestServer = false;

	/**
	 * writeData and readData persist every public String field by name, so a new public String
	 * field is saved automatically and a renamed one loses its stored value.
	 */
	public String curCity = "附近";
	public String curCityId = "0";
	public String shareUrl = "";
	public String aboutUrl = "http://www.toothcare.example/app/about.htm";
	public String apiUrl = "";
	public String imageUrl = "";
	public String photoUrl = "http://s.toothcare.example/";
	public String qrcode = "";
	public String IMUrl = "";
	public String SympUrl = "";
	public String BassUrl = "";
	public String AppUrl = "http://www.toothcare.example/app/recom/";
	public String loginUrl = "";
	public String loginRGB = "";
	/**
	 * A string flag, "0" or "1"; CheckApp sets it to "1" once a login image has been downloaded.
	 */
	public String isUseLoginUrl = "0";
	
	public int screenW = 0;
	public int screenH = 0;
	
	private String dataFilePath = Environment.getExternalStorageDirectory()+ "/OrderHD/info/";
	private String dataFileName = "userinfo_v2.plist";
	
	private String macAddress = "";

	/**
	 * readData runs only when the instance is created, so saved values replace the defaults above
	 * before any caller sees them.
	 */
	public static GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
			instance.readData();
		}
		return instance;
	}

	/**
	 * True only when the cached "bindHos" parses to a positive number; a non-numeric value throws
	 * NumberFormatException.
	 */
	public boolean isBindHos() {
		boolean result = false;
		String bindHos = CacheUtile.getUserInfo("bindHos");
		if(bindHos != null && bindHos.length() > 0){
			int bindHosId = Integer.parseInt(bindHos);
			if(bindHosId > 0){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Records the screen size and the Wi-Fi MAC address. checkToken sends macAddress to
	 * autoRegister, so this must run first or an empty address is sent.
	 */
	public void initData(Activity activity) {
		if(activity.getClass().isAssignableFrom(MainActivity.class)){
			MainActivity mainActivity = (MainActivity) activity;

		}
		WindowManager manager = activity.getWindowManager(); 
		screenW = manager.getDefaultDisplay().getWidth(); 
		screenH = manager.getDefaultDisplay().getHeight();
		
		WifiManager wifi = (WifiManager) activity.getSystemService(activity.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		macAddress = info.getMacAddress();
	}

	/**
	 * 以文件的形式保存所有字符串属性，值中的 % 和 & 写成 %25、%26 */
	public void writeData() {
		String data = "";
		try {
			Field[] fields = this.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				Field fld = fields[i];
				if (fld.getType() == String.class) {
					String name = fld.getName();
					// Escapes "%" before "&", e.g. "a&b%" is written as "a%26b%25". A null field
					// is written as the text "null".
					String value = String.valueOf(fld.get(this)).replace("%", "%25").replace("&", "%26");
					// The separator is skipped only when the first field in getFields order is a
					// String; otherwise the data starts with "&", and readData skips that empty
					// item because it has no "=".
					if (i == 0) {
						data = data + name + "=" + value;
					} else {
						data = data + "&" + name + "="
								+ value;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File dataPath = new File(dataFilePath);
		if (!dataPath.exists()) {
			dataPath.mkdirs();
		}
		File file = new File(dataFilePath + dataFileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从文件读取并设置所有属性 */
	public void readData() {
		File file = new File(dataFilePath + dataFileName);
		if (file.exists()) {
			try {
				FileInputStream in;
				in = new FileInputStream(file);
				// Reads the whole file into one buffer with a single read call.
				int length = (int) file.length();
				byte[] temp = new byte[length];

				in.read(temp, 0, length);
				String data = EncodingUtils.getString(temp, "UTF-8");
				String[] items = data.split("&");
				for (int i = 0; i < items.length; i++) {
					// The limit of 2 keeps any "=" inside a value as part of the value.
					String[] pair = items[i].split("=", 2);
					if (pair.length == 2) {
						// Decodes %26 before %25 so that a stored "%2526" comes back as the
						// literal text "%26" and not "&".
						setValueToField(pair[0], pair[1].replace("%26", "&").replace("%25", "%"));
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keys that match no public field are ignored.
	 */
	private void setValueToField(String key, String value) {
		try {
			Field[] fields = this.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				Field fld = fields[i];
				String name = fld.getName();
				if (name.equals(key)) {
					fld.set(this, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateUserInfo() {
		ISSConnect con = new ISSConnect(null, "", new IResultHandler() {
			@Override
			public void OnResult(String jsonStr) {
				JsonParserLocal jsonParser = new JsonParserLocal();
				UserInfo userinfo = jsonParser.parseUserInfo(jsonStr);
				if (userinfo != null) {
					CacheUtile.setUserInfo("myNick", userinfo.getNick());
					// Stores the nick and face URL only when parsing returned a user; otherwise
					// the cache is left unchanged.
					CacheUtile.setUserInfo("myFaceurl", userinfo == null ? "" : userinfo.getFaceurl());
				}
			}
		});
		con.userinfo();
	}
	
	/**
	 * Renews the token through autoRegister with the device MAC when the cached "myExpire" date
	 * has passed; resultChangeToken stores the new values.
	 */
	public void checkToken() {
		String myExpire = CacheUtile.getUserInfo("myExpire");
		Date dateExpire = DateToString.StringToDate(myExpire);
		Date dateNow = new Date();
		if(dateNow.after(dateExpire)) {
			new ISSConnect(null, "", resultChangeToken).autoRegister(macAddress, "");
		}
	}
	
    /**
     * Stores the new token, nick, score, face URL and an expiry date computed by
     * DateToString.nowToExpire. If an exception occurs partway through, the keys written before it
     * keep their new values.
     */
    private IResultHandler resultChangeToken = new IResultHandler() {
		@Override
		public void OnResult(String jsonStr) {
			try {
				JsonParserLocal jsonParser = new JsonParserLocal();
				AutoRegisterBean autoRegisterBean = jsonParser.parseAutoRegister(jsonStr);
				CacheUtile.setUserInfo("myToken",autoRegisterBean.getToken());
				CacheUtile.setUserInfo("myNick",autoRegisterBean.getNick());
				CacheUtile.setUserInfo("myScore",autoRegisterBean.getScore());
				CacheUtile.setUserInfo("myFaceurl",autoRegisterBean.getFaceurl());
				CacheUtile.setUserInfo("myExpire",DateToString.nowToExpire(autoRegisterBean.getExpire()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };

}
