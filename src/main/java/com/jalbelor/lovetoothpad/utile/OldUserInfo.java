package com.jalbelor.lovetoothpad.utile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 旧版本保存的账号，存在SharedPreferences "userinfo" 的 userid、username、password 中
 */
public class OldUserInfo {
	private static OldUserInfo instance = new OldUserInfo();

	public boolean isExist;
	public String userId;
	public String userName;
	public String userPassword;

	public static OldUserInfo getInstance() {
		return instance;
	}

	public void initData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = sp.getString("userid", null);
		userName = sp.getString("username", null);
		userPassword = sp.getString("password", null);
		isExist = userId != null || userName != null;
	}
}
