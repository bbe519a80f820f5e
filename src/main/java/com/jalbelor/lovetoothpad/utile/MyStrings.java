package com.jalbelor.lovetoothpad.utile;

/**
 * 公用的提示文字
 */
public class MyStrings {
	public static String loading = "正在加载...";
}
