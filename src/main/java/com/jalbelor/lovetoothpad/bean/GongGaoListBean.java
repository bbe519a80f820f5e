/*
 * Array of announcement entries for the banner; getList returns the array itself.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 问医生首页的公告（轮播图）列表
 */
public class GongGaoListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private GongGaoBean[] list;

	public GongGaoBean[] getList() {
		return list;
	}
}
