/*
 * Carries two medal lists, doctor and brushing, each of MyMedalBean, as one serializable object.
 */
package com.jalbelor.lovetoothpad.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 *@type:勋章列表，分为医生勋章和刷牙勋章两个列表
 */
public class MedalListBean implements Serializable {
	
	private static final long serialVersionUID = -8975171448021862951L;
	
	@Expose
	private List<MyMedalBean> doctor;
	
	@Expose
	private List<MyMedalBean> brushing;

	public List<MyMedalBean> getDoctor() {
		return doctor;
	}

	public void setDoctor(List<MyMedalBean> doctor) {
		this.doctor = doctor;
	}

	public List<MyMedalBean> getBrushing() {
		return brushing;
	}

	public void setBrushing(List<MyMedalBean> brushing) {
		this.brushing = brushing;
	}
	
}
