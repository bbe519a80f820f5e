/*
 * Wrapper for the task list in a server response.
 */
package com.jalbelor.lovetoothpad.bean;

import java.util.ArrayList;

/**
 * 服务器返回的任务列表
 */
public class TaskListBean {
	private ArrayList<TaskBean> list;

	public ArrayList<TaskBean> getList() {
		return list;
	}
}
