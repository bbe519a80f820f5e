/*
 * Mutable tooth or button entry with public fields, so callers update its position and selection
 * directly.
 */
package com.jalbelor.lovetoothpad.bean;

/**
 * 牙位图上的一颗牙（或按钮）：编号、屏幕位置、设计尺寸和是否选中
 */
public class ToothEntity {
	public int no;
	public int x;
	public int y;
	public int w;
	public int h;
	public boolean selected;

	public ToothEntity(int no, int x, int y, int w, int h, boolean selected) {
		this.no = no;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.selected = selected;
	}
}
