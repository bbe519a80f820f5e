/*
 * Read-only account data returned by automatic registration; expire is a count of seconds kept as
 * text, and score and faceurl come with the account.
 */
package com.jalbelor.lovetoothpad.bean;

/**
 * 自动注册返回的账号信息
 */
public class AutoRegisterBean {
	private String userid;
	private String token;
	private String nick;
	private String score;
	private String faceurl;
	private String expire;// 有效期（秒）
	private String bondhosp;// 绑定的医院

	public String getUserID() {
		return userid;
	}

	public String getToken() {
		return token;
	}

	public String getNick() {
		return nick;
	}

	public String getScore() {
		return score;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public String getExpire() {
		return expire;
	}

	public String getBondhosp() {
		return bondhosp;
	}
}
