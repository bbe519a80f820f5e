/*
 * Holds one emoji in two encodings, UTF16 and SBUNICODE; both start empty, and an empty side makes
 * callers skip the entry.
 */
package com.jalbelor.lovetoothpad.view;

 /**
 * 
 * <p>
 * @Description: 用于存放所需展示的表情数据结构
 */
public class EmojiCharObj {

	public String UTF16;

	public String SBUNICODE;

	public EmojiCharObj() {
		UTF16 = "";
		SBUNICODE = "";
	}
}
