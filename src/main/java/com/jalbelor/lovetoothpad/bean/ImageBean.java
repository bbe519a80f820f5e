/*
 * Serializable pair of image addresses: url for the large image and urly for the thumbnail, both
 * stored unchecked.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

public class ImageBean implements Serializable{

	private String url;//大图
	private String urly;//缩略图

	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrly() {
		return urly;
	}
	public void setUrly(String urly) {
		this.urly = urly;
	}
	
	
	
}
