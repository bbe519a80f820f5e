/*
 * Serializable entry of a hospital's doctor list: id, name, short introduction and photo URL, all
 * read-only.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 医院的医生列表中的一项
 */
public class DoctorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String intr;// 简介
	private String url;// 照片

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntr() {
		return intr;
	}

	public String getUrl() {
		return url;
	}
}
