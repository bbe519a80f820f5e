/*
 * Common request-body fields, token and version, marked @Expose so that a Gson instance set to
 * expose-only serialization writes them.
 */
package com.jalbelor.lovetoothpad.bean;

import com.google.gson.annotations.Expose;

/**
 * 以json对象直接提交的请求的公共部分：token和接口版本
 */
public class CommitBean {
	@Expose
	private String token;
	@Expose
	private String version;

	public void setToken(String token) {
		this.token = token;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
