/*
 * Read-only account data returned by login. It has the same token, expire and bound-hospital
 * fields as automatic registration but no score, and its getter is named getUserid rather than
 * getUserID.
 */
package com.jalbelor.lovetoothpad.bean;

/**
 * 登录返回的账号信息
 */
public class LoginBean {
	private String userid;
	private String token;
	private String expire;// 有效期（秒）
	private String nick;
	private String faceurl;
	private String bondhosp;// 绑定的医院

	public String getUserid() {
		return userid;
	}

	public String getToken() {
		return token;
	}

	public String getExpire() {
		return expire;
	}

	public String getNick() {
		return nick;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public String getBondhosp() {
		return bondhosp;
	}
}
