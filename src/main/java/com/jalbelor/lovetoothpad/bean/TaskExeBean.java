/*
 * Request body for reporting a task result. It inherits token and version from CommitBean and adds
 * the @Expose type and completion codes, which are set once in the constructor.
 */
package com.jalbelor.lovetoothpad.bean;

import com.google.gson.annotations.Expose;

/**
 * 提交的任务执行结果：任务类型和是否完成
 */
public class TaskExeBean extends CommitBean {
	@Expose
	private int type;// TaskCommitBean.TaskType的code
	@Expose
	private int iscomply;// TaskCommitBean.FINISH 或 UN_FINISH

	public TaskExeBean(int type, int iscomply) {
		this.type = type;
		this.iscomply = iscomply;
	}
}
