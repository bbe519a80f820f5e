/*
 * Serializable, read-only hospital details for the detail screen: name, star level, phone, opening
 * hours, address, description, transport information, photo list and coordinates.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医院详情
 */
public class HospitalDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String hospital;// 医院名称
	private float level;// 星级
	private String phone;
	private String opentime;// 营业时间
	private String address;
	private String content;// 介绍
	private String businfo;// 交通
	/**
	 * getHospimg returns this list itself, so changes to it change the bean.
	 */
	private ArrayList<ImageBean> hospimg;// 医院图片
	/**
	 * The coordinates default to 0.0 when they were never set.
	 */
	private double latitude;
	private double longitude;

	public String getHospital() {
		return hospital;
	}

	public float getLevel() {
		return level;
	}

	public String getPhone() {
		return phone;
	}

	public String getOpentime() {
		return opentime;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}

	public String getBusinfo() {
		return businfo;
	}

	public ArrayList<ImageBean> getHospimg() {
		return hospimg;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
