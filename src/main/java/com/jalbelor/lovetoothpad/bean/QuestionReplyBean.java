/*
 * Read-only question detail: the asker, the text, the date, the full and thumbnail image URLs with
 * the thumbnail size, and the list of replies.
 */
package com.jalbelor.lovetoothpad.bean;

import java.util.ArrayList;

/**
 * 问题详情：提问内容和回复列表
 */
public class QuestionReplyBean {
	private String userid;// 提问者
	private String content;
	private String date;
	private String img;// 大图
	private String thumbImg;// 缩略图
	/**
	 * The thumbnail width and height are ints that default to 0 when they were never set.
	 */
	private int thumbW;
	private int thumbH;
	private ArrayList<ReplyItemBean> replys;

	public String getUserid() {
		return userid;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getImg() {
		return img;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public int getThumbW() {
		return thumbW;
	}

	public int getThumbH() {
		return thumbH;
	}

	public ArrayList<ReplyItemBean> getReplys() {
		return replys;
	}
}
