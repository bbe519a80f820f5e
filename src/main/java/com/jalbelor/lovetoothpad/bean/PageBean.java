/*
 * Generic page of results: list holds the items of type T, and comparing pageno with allpage tells
 * whether this is the last page, e.g. pageno 3 of allpage 3.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页数据：当前页列表、总页数和页码
 * @param <T> 列表元素类型
 */
public class PageBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<T> list;
	private int allpage;// 总页数
	private int pageno;// 当前页码

	public ArrayList<T> getList() {
		return list;
	}

	public int getAllpage() {
		return allpage;
	}

	public int getPageno() {
		return pageno;
	}
}
