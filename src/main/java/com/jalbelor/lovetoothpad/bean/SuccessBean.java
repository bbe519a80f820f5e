/*
 * Generic response envelope; only result has a getter, and success and message are kept but not
 * exposed.
 */
package com.jalbelor.lovetoothpad.bean;

/**
 * 接口返回的通用外壳：{"success":int,"message":"...","result":T}
 * @param <T> result的类型
 */
public class SuccessBean<T> {
	private int success;
	private String message;
	private T result;

	public T getResult() {
		return result;
	}
}
