/*
 * Read-only city record with an int id, a name, a hotness value and a group letter; nothing here
 * checks their values.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 有医院的城市：hotval大于0为热门城市，group为索引字母（"*"表示不分组）
 */
public class HospitalCityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int hotval;
	private String group;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getHotval() {
		return hotval;
	}

	public String getGroup() {
		return group;
	}
}
