/*
 * Serializable hospital list entry. The id, the name and the coordinates can be set after
 * creation, while the photo URL, the distance and the star level are read-only. dist is a string
 * in meters, and level is a float star rating.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 医院列表中的一项
 */
public class HospitalBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String hospital;// 医院名称
	/**
	 * The coordinates are plain doubles, so they read as 0.0 when they were never set.
	 */
	private double latitude;
	private double longitude;
	private String photourl;
	private String dist;// 距离（米）
	private float level;// 星级

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPhotourl() {
		return photourl;
	}

	public String getDist() {
		return dist;
	}

	public float getLevel() {
		return level;
	}
}
