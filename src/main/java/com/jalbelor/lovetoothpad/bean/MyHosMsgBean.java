/*
 * Message from a followed hospital. status is the only mutable field, so a message can be marked
 * read locally with setStatus(4).
 */
package com.jalbelor.lovetoothpad.bean;

/**
 * 关注医院的消息：status 4为已读，8为未读
 */
public class MyHosMsgBean {
	private String id;
	private String content;
	private String date;
	private int status;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
