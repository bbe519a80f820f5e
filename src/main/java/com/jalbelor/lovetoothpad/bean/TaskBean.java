/*
 * A task adds two fields to the committed type, time and reminder switch: a completion flag and a
 * local-only audio flag. A caller can start from the six-entry default schedule and take a copy of
 * the list to edit. compare(list, list) then tells whether only audio flags changed or whether
 * fields carried by toTaskCommitList changed. The static comparator orders tasks by time of day,
 * and cacheExists checks for the saved list file under the plan cache directory.
 */
package com.jalbelor.lovetoothpad.bean;

import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 *@type:龟医助手任务类
 */
public class TaskBean extends TaskCommitBean  implements Serializable{


	private static final long serialVersionUID = 8899374484687031L;

	protected boolean audioOpen = true;

	@Expose
	protected int iscomply;

    public TaskBean(int type, String time, int isopen, int iscomply) {
        super(type, time, isopen);
        this.iscomply = iscomply;
    }

    public int getIscomply() {
		return iscomply;
	}

	public void setIscomply(int iscomply) {
		this.iscomply = iscomply;
	}

	public boolean isAudioOpen() {
		return audioOpen;
	}

	public void setAudioOpen(boolean audioOpen) {
		this.audioOpen = audioOpen;
	}
	// 缓存相关

    public static final String CACHE_KEY = "helper_task_list";

	public static boolean cacheExists() {
		// The directory string is joined to the file name without adding a separator.
		File f = new File(CacheUtile.getPlanCacheDir() + CACHE_KEY + ".dat");
		return f.exists();
	}


	public static ArrayList<TaskBean> generateDefaultData() {
		// Six defaults, one per timed TaskType, with brushing reminders on, gargling reminders off
		// and every task unfinished. The list is in code order, not time order: NightGargle at
		// 19:30 comes before NightBrush at 22:00 in time but after it in the list.
		TaskBean data1 = new TaskBean(TaskType.DawnBrush.code, "07:30", OPEN, UN_FINISH);
		TaskBean data2 = new TaskBean(TaskType.DawnGargle.code, "08:30", CLOSE, UN_FINISH);

		TaskBean data3 = new TaskBean(TaskType.NoonBrush.code, "12:30", OPEN, UN_FINISH);
		TaskBean data4 = new TaskBean(TaskType.NoonGargle.code, "12:45", CLOSE, UN_FINISH);

		TaskBean data5 = new TaskBean(TaskType.NightBrush.code, "22:00", OPEN, UN_FINISH);
		TaskBean data6 = new TaskBean(TaskType.NightGargle.code, "19:30", CLOSE, UN_FINISH);

		ArrayList<TaskBean> result = new ArrayList<TaskBean>();
		result.add(data1);
		result.add(data2);
		result.add(data3);
		result.add(data4);
		result.add(data5);
		result.add(data6);
		return result;
	}
	
	/**
	 * Keeps type, time and isopen of each task and drops iscomply and audioOpen; a null src throws
	 * NullPointerException when iterated.
	 */
	public static ArrayList<TaskCommitBean> toTaskCommitList(ArrayList<TaskBean> src){
		ArrayList<TaskCommitBean> result = new ArrayList<TaskCommitBean>();
		for(TaskBean t : src){
			result.add(t.toTaskCommitBean(t));
		}
		return result;
	}
	/**
	 * Reads from src, not from this; toTaskCommitList passes each task as its own argument, so
	 * both are the same object there.
	 */
	public TaskCommitBean toTaskCommitBean(TaskBean src){
		return new TaskCommitBean(src.getType(), src.getTime(),src.isopen);
	}
	
	/**复制*/
	public TaskBean copy(){
		// Every field is copied, and the time String is shared because it is immutable.
		TaskBean bean = new TaskBean(type, time, isopen, iscomply);
		bean.setAudioOpen(audioOpen);
		return bean;
	}
	/**复制list*/
	public static ArrayList<TaskBean> copy(ArrayList<TaskBean> src){
		ArrayList<TaskBean> result = new ArrayList<TaskBean>();
		for(TaskBean s : src){
			result.add(s.copy());
		}
		return result;
	}
	
	public enum CompareResult{
		same,
		onlyLocalDifferent,
		remoteDifferent,
	}
	
	/**判断是否有不同*/
	public CompareResult compare(TaskBean bean){
		// Compares only the fields TaskCommitBean carries. iscomply is ignored, and audioOpen only
		// decides between same and onlyLocalDifferent. A null time on this bean throws
		// NullPointerException.
		if(type == bean.type && time.equals(bean.time) && isopen == bean.isopen){
			return audioOpen != bean.audioOpen ? CompareResult.onlyLocalDifferent:CompareResult.same;
		}else{
			return CompareResult.remoteDifferent;
		}
	}
	
	public static CompareResult compare(ArrayList<TaskBean> src, ArrayList<TaskBean> des){
		// Pairs are matched by index, so both lists must be in the same order; null, empty or
		// unequal-length lists throw.
		if(src == null || des == null || src.isEmpty() || des.isEmpty() || src.size() != des.size()){
			throw new RuntimeException("The data incorrect!src or des incorrect!");
		}
		CompareResult r = CompareResult.same;
		for(int i=0;i<src.size();i++){
			// The first remoteDifferent ends the loop; otherwise onlyLocalDifferent sticks once
			// seen. Example: pairs that come out same, audio-only, same yield onlyLocalDifferent,
			// and a time change at index 2 makes the result remoteDifferent.
			switch (src.get(i).compare(des.get(i))) {
			case remoteDifferent:
				r = CompareResult.remoteDifferent;
				return r;
			case onlyLocalDifferent:
				r = CompareResult.onlyLocalDifferent;
				break;
			default:
				break;
			}
		}
		return r;
	}
	
	public static Comparator<TaskBean> comparator = new Comparator<TaskBean>() {

		@Override
		public int compare(TaskBean A, TaskBean B) {
			// Drops the colon and compares the digits as integers: "07:30" becomes 730 and "22:00"
			// becomes 2200, so 07:30 sorts first. Any time that is not all digits once the colon
			// is removed makes parseInt throw NumberFormatException.
			String as = A.getTime().replace(":", "");
			String bs = B.getTime().replace(":", "");
			int ai = Integer.parseInt(as);
			int bi = Integer.parseInt(bs);
			return  ai > bi ? 1 : (ai < bi ? -1 : 0);
		}
	};

    
}
