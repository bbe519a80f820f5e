/*
 * Serializable question category with an id, a name and an icon URL; only the id can be set after
 * creation.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 问题分类
 */
public class CategoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String pic;// 分类图标url

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}
}
