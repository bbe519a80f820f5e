/*
 * Serializable wrapper around the list of cities that have hospitals.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市列表
 */
public class CityListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<HospitalCityBean> list;

	public ArrayList<HospitalCityBean> getList() {
		return list;
	}
}
