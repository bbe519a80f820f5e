/*
 * Base64 helpers built on android.util.Base64 with NO_WRAP, so encoded output has no line breaks
 * and input is decoded with the same flag.
 */
package com.jalbelor.lovetoothpad.utile;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64编解码（不换行）
 */
public class Base64Utile {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** 字符串按UTF-8编码后转Base64 */
	public static String encodeString(String str) {
		// UTF-8 is given explicitly, so the result does not depend on the device's default
		// charset.
		return encode(str.getBytes(Charset.forName("UTF-8")));
	}

	/** null时返回"" */
	public static String encodeString(byte[] data) {
		return data == null ? "" : encode(data);
	}
}
