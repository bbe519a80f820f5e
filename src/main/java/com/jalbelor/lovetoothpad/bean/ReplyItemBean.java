/*
 * Serializable row of a question thread. Most fields have setters, so a row can also be built in
 * code. photourl and doctorid have no setters and are never set by code here.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 问题详情中的一行：type为1或3是用户的提问/追问，其他为医生回复
 */
public class ReplyItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The type decides who wrote the row: 1 or 3 means the user, so any other value, e.g. 2, is a
	 * doctor reply.
	 */
	private int type;
	private String replyContent;
	private String date;
	private String photourl;// 头像
	private String thumbImg;// 缩略图
	private String img;// 大图
	private String doctorid;
	/**
	 * Thumbnail width and height, 0 when unset.
	 */
	private int thumbW;
	private int thumbH;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPhotourl() {
		return photourl;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDoctorid() {
		return doctorid;
	}

	public int getThumbW() {
		return thumbW;
	}

	public void setThumbW(int thumbW) {
		this.thumbW = thumbW;
	}

	public int getThumbH() {
		return thumbH;
	}

	public void setThumbH(int thumbH) {
		this.thumbH = thumbH;
	}
}
