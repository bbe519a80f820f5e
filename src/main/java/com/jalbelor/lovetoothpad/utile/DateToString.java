/*
 * Converts account expiry times between strings and dates: nowToExpire turns a count of seconds
 * into a formatted expiry time, and StringToDate reads that time back for comparison.
 */
package com.jalbelor.lovetoothpad.utile;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 账号有效期的时间换算，格式 yyyy-MM-dd HH:mm:ss
 */
public class DateToString {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 解析时间；为空或格式不对时返回1970年（视为已过期），不返回null */
	public static Date StringToDate(String str) {
		try {
			// A new formatter is created on each call because SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat(FORMAT).parse(str);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	/** 当前时间加上seconds秒后的时间；seconds不是数字时为当前时间 */
	public static String nowToExpire(String seconds) {
		long time = System.currentTimeMillis();
		try {
			// Fractional seconds are allowed: "7200" adds 7,200,000 ms and "1.5" adds 1500 ms.
			time += (long) (Double.parseDouble(seconds) * 1000);
		} catch (Exception e) {
			// 不是数字：按当前时间（立即过期）
		}
		return new SimpleDateFormat(FORMAT).format(new Date(time));
	}
}
