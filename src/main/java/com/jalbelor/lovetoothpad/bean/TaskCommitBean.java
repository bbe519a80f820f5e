/*
 * Holds three Gson-exposed task fields: the type code, the time text and the reminder switch. It
 * adds int constants for completion and reminder states. TaskType maps codes 1 to 6 to timed
 * tasks, each pointing to its kind, Brush or Gargle.
 */
package com.jalbelor.lovetoothpad.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 *@type:龟医助手任务类
 */
public class TaskCommitBean  implements Serializable{

	
	public static final int UN_FINISH = 0;
	public static final int FINISH = 1;

	public static final int OPEN = 1;//提醒开1，关0
	public static final int CLOSE = 0;

	private static final long serialVersionUID = 5648582498130684818L;

	@Expose
	protected int type;

	@Expose
	protected String time;// 时间

	@Expose
	protected int isopen;// 提醒开1，关0

	public TaskCommitBean(int type, String time, int isopen) {
		this.type = type;
		this.time = time;
		this.isopen = isopen;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}
	
	/**
	 * Returns time unchanged, the same value as getTime.
	 */
	public String getNoZeroTime(){
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}

	/**
	 *@type:任务类型
	 */
	public  enum TaskType {
		/**
		 * Brush and Gargle use the no-argument constructor, so their code is 0 and their type is
		 * null.
		 */
		Brush,
		Gargle,
		DawnBrush(1,Brush),
		DawnGargle(2,Gargle),
		NoonBrush(3,Brush),
		NoonGargle(4,Gargle),
		NightBrush(5,Brush),
		NightGargle(6,Gargle);

        public int code;
        public TaskType type;

        TaskType(int code,TaskType type) {
            this.code = code;
            this.type = type;
        }
        TaskType() {
		}

        /**
         * Linear scan that returns the first match: get(3) gives NoonBrush, get(0) gives Brush
         * because it is declared first, and an unknown code returns null.
         */
        public static TaskType get(int code){
            for(TaskType t : TaskType.values()){
                if(code == t.code)return t;
            }
            return null;
        }
        
        /**
         * True for DawnBrush, NoonBrush and NightBrush; false for Brush itself, whose type is
         * null.
         */
        public boolean isBrush(){
        	return type == Brush;
        }
    }

}
