/*
 * Read-only nickname and avatar URL of a user.
 */
package com.jalbelor.lovetoothpad.bean;

/**
 * 用户信息：昵称和头像
 */
public class UserInfo {
	private String nick;
	private String faceurl;

	public String getNick() {
		return nick;
	}

	public String getFaceurl() {
		return faceurl;
	}
}
