/*
 * Serializable data holder for one app entry. It carries a numeric id, an icon image address, a
 * name, an install path, a description, a type and a size, with type and size held as strings.
 * Every setter stores its value without checks, so null or empty values pass through unchanged.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

public class AppBean implements Serializable{

	private static final long serialVersionUID = 9135611007430832781L;
	
	/** ID 唯一标识 */
	private int id;
	
	/** APP图标imgurl */
	private String iconurl;
	
	/** APP名字string */
	private String sname;
	
	/** 软件路径 默认为空	string */
	private String appurl;
	
	/** 软件描述	string */
	private String cont;
	
	/** APP类型	string */
	private String stype;
	
	/** APP大小	string */
	private String ssize;

	/**
	 * An unset bean reports id 0, since the field has no other default.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSname() {
		return sname;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getStype() {
		return stype;
	}

	/**
	 * Stores ssize; the matching reader is getSsize.
	 */
	public void setSszie(String ssize) {
		this.ssize = ssize;
	}

	public String getSsize() {
		return ssize;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getCont() {
		return cont;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getAppurl() {
		return appurl;
	}

	
	
}
