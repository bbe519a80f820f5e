/*
 * Read-only doctor details; dist is a distance in meters kept as a string, so callers must parse
 * it before comparing values.
 */
package com.jalbelor.lovetoothpad.bean;

/**
 * 医生详情
 */
public class DoctorDetailBean {
	private String phone;
	private String docinfo;// 介绍
	private String dist;// 距离（米）
	private String name;
	private String hospital;

	public String getPhone() {
		return phone;
	}

	public String getDocinfo() {
		return docinfo;
	}

	public String getDist() {
		return dist;
	}

	public String getName() {
		return name;
	}

	public String getHospital() {
		return hospital;
	}
}
