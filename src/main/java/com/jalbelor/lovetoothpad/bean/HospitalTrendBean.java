package com.jalbelor.lovetoothpad.bean;

/**
 * 医院动态bean
 * @param <T>
 */
public class HospitalTrendBean<T> extends PageBean<T>{
	/** 缩略图宽 */
	private int thumbWidth = 0;
	/** 缩略图高 */
	private int thumbHeight = 0;
	
	/**
	 * 缩略图宽
	 * 
	 * @param thumbW
	 */
	public void setThumbW(int thumbW) {
		// Both thumbnail sizes are 0 until set, and no range check is made here.
		this.thumbWidth = thumbW;
	}
	/**
	 * 缩略图宽
	 */
	public int getThumbW() {
		return thumbWidth;
	}
	/**
	 * 缩略图高
	 * @param thumbH
	 */
	public void setThumbH(int thumbH) {
		this.thumbHeight = thumbH;
	}
	/**
	 * 缩略图高
	 */
	public int getThumbH() {
		return thumbHeight;
	}
}
