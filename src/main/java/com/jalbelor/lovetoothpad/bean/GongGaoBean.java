/*
 * One announcement, carrying only the URL of its image.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 一条公告的图片地址
 */
public class GongGaoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
