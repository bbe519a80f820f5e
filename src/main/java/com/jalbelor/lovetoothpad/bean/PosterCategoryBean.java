/*
 * Groups poster items under a category, keeping the category title in the field type and its items
 * in sublist. Each item holds a title plus large and small picture addresses in pic and picsmall.
 * Field-based serialization sees these field names, not the accessor names title, subList, picBig
 * and picSmall.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 挂图分类key解析
 */
public class PosterCategoryBean implements Serializable {

	private static final long serialVersionUID = 6432222622070381976L;

	private String type = null;

	private ArrayList<PosterItemBean> sublist = null;

	public void setTitle(String title) {
		this.type = title;
	}

	public String getTitle() {
		return this.type;
	}

	public void setSubList(ArrayList<PosterItemBean> sublist) {
		this.sublist = sublist;
	}

	public ArrayList<PosterItemBean> getSubList() {
		return this.sublist;
	}

	/**
	 * 挂图内容key解析
	 */
	public class PosterItemBean implements Serializable {

		/**
		 * PosterItemBean is an inner, non-static class, so each item needs an enclosing
		 * PosterCategoryBean to be created, and Java serialization writes that outer instance
		 * along with it.
		 */
		private static final long serialVersionUID = 8576876136176485974L;

		private String title = null;
		private String pic = null;
		private String picsmall = null;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

		public void setPicBig(String picBig) {
			this.pic = picBig;
		}

		public String getPicBig() {
			return this.pic;
		}

		public void setPicSmall(String picSmall) {
			this.picsmall = picSmall;
		}

		public String getPicSmall() {
			return this.picsmall;
		}

	}

}
