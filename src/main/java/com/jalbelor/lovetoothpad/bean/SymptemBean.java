/*
 * Serializable symptom data of one tooth: an id, a description, an icon and the item list that
 * SymptemListAdapter displays.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 牙齿的症状列表
 */
public class SymptemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String icon;
	private ArrayList<SymItemBean> list;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * The getter is named getlist in lower case, not getList, and it returns the list itself.
	 */
	public ArrayList<SymItemBean> getlist() {
		return list;
	}

	/**
	 * 症状条目：id为"-1"时打开牙齿本身的详情，等于SymptemListAdapter.SECTAG时为分组标题
	 */
	public static class SymItemBean implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The id is compared as a string, so the special ids must match exactly.
		 */
		private String id;
		private String text;

		public String getId() {
			return id;
		}

		public String getText() {
			return text;
		}
	}
}
