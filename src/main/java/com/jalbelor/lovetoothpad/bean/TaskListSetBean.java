/*
 * Extends CommitBean with a list of TaskCommitBean entries, marked @Expose so Gson includes it
 * when serializing only exposed fields.
 */
package com.jalbelor.lovetoothpad.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TaskListSetBean extends CommitBean implements Serializable{

	private static final long serialVersionUID = 7779028439795979976L;
	
	@Expose
	private List<TaskCommitBean> list;

	public List<TaskCommitBean> getList() {
		return list;
	}

	public void setList(List<TaskCommitBean> list) {
		this.list = list;
	}
	
	
}
