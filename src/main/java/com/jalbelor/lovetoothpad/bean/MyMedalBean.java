/*
 * Serializable medal status with the time it was earned and a local completion flag.
 */
package com.jalbelor.lovetoothpad.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 *@type:勋章信息
 */
public class MyMedalBean implements Serializable {
	
	private static final long serialVersionUID = -7845277313469253469L;
	/**1:获取 ， 0 未获得**/
	@Expose
	private int medal;
	@Expose
	private String time;
	
	/**
	 * 该勋章是否在醫生中完成
	 */
	private boolean isFinish;
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getMedal() {
		return medal;
	}
	public void setMedal(int medal) {
		this.medal = medal;
	}
	public boolean isFinish() {
		return isFinish;
	}
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	
}
