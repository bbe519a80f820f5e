/*
 * Builds JSON request bodies for the dental service's endpoints and hands each one to
 * AsyncTaskExecutor as a DataTask. Most public methods write their arguments as a
 * key=value&key=value string, then postStrToJson turns that string into a flat JSON object and
 * appends the cached login token. The two task-list calls serialize bean objects with Gson
 * instead. createTask copies the shared context, msg and iResult fields into a new DataTask on
 * every call, so changing those fields affects only requests made afterwards. The static url is
 * the base that endpoint names are appended to, except in httpGetReq, which uses the address it is
 * given.
 */
package com.jalbelor.lovetoothpad.client;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.jalbelor.lovetoothpad.application.MyApplication;
import com.jalbelor.lovetoothpad.bean.TaskCommitBean;
import com.jalbelor.lovetoothpad.bean.TaskExeBean;
import com.jalbelor.lovetoothpad.bean.TaskListSetBean;
import com.jalbelor.lovetoothpad.utile.AsyncTaskExecutor;
import com.jalbelor.lovetoothpad.utile.Base64Utile;
import com.jalbelor.lovetoothpad.utile.CacheUtile;
import com.jalbelor.lovetoothpad.utile.Md5;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * No request method keeps a reference to the DataTask it starts, so one instance can have several
 * requests in flight at once.
 */
public class ISSConnect {
	/**
	 * Endpoint names such as "login" are appended with no separator, so this base must keep its
	 * trailing slash; because the field is static and public, reassigning it redirects every
	 * instance.
	 */
	public static String url = "http://api.dental.example/api.svc/";
	/**
	 * Copied into each DataTask by createTask; it is never checked for null here.
	 */
	public Context context = null;
	/**
	 * Copied into the task's progressMsg only when non-null, so null leaves DataTask's own default
	 * in place.
	 */
	public String msg = null; 
	/**
	 * Handed to each DataTask unchanged; one handler is shared by all requests this instance
	 * starts.
	 */
	public IResult iResult = null;
	
	/**
	 * Leaves context, msg and iResult null, so tasks created from this instance carry a null
	 * context and handler unless the public fields are set first.
	 */
	public ISSConnect() {
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param msg 	等待框上的文字，如果为null,则无等待框
	 * @param iResult
	 */
	public ISSConnect(Context context, String msg, IResult iResult) {
		this.context = context;
		this.msg = msg;
		this.iResult = iResult;
	}
	
	private String postStrToJson(String postStr){
		// The token is read from the cache on each call, so a token stored after login is used by
		// the next request without rebuilding this object.
		String token = CacheUtile.getUserInfo("myToken");
		// No shown caller passes an empty string, because every request appends at least a version
		// pair first.
		if (postStr.length() == 0) {
			//如果请求没有参数就只会有token
			postStr =  "{\"token\":\""+token+"\",\"version\":2}";
		}else{
			//把 key=value&key=value 形式的参数转换为json，只在后跟 key= 的 & 处分开，值里的其他 & 保留
			StringBuffer result = new StringBuffer();
			result.append("{");
			// Splits only at an '&' that is followed by word characters and '=', so
			// "a=1&b=x&y&c=2" gives ["a=1","b=x&y","c=2"] and the "&y" stays inside b's value; a
			// value that itself contains "&word=" is split into an extra pair.
			String[] parList = postStr.split("&(?=\\w+=)", -1);
			for (int i = 0; i < parList.length; i++) {
				// Only the first '=' separates key from value, so later '=' characters, such as
				// Base64 padding, stay in the value.
				int index = parList[i].indexOf("=");
				// Pieces with no '=' are dropped; for example the leading '&' in feedbackHis
				// produces an empty first piece that is skipped here.
				if (index!=-1) {
					String key = parList[i].substring(0, index);
					String value = parList[i].substring(index+"=".length(), parList[i].length());
					//转义值中的反斜杠和引号，保证json格式正确
					value = value.replace("\\", "\\\\").replace("\"", "\\\"");
					// Every value is written as a JSON string, so "version=2" becomes
					// "version":"2"; only the last piece is written without a trailing comma.
					if (i == parList.length-1) {
						result.append("\"").append(key).append("\":").append("\""+value+"\"");
					} else {
						result.append("\"").append(key).append("\":").append("\""+value+"\""+",");
					}
				}
			}
			//尾部加tonken
			if (token == null || token.trim().equals("")) {
				token = "";
			}
			// The leading comma relies on at least one pair having been written before it.
			result.append(",\"token\":\""+token+"\"");
			result.append("}");
			return result.toString();
		}
		// Reached only from the empty-input branch, whose version is a JSON number instead of a
		// quoted string.
		return postStr;
	}
	
	/**
	 * 产生一个通用数据方式的异步任务
	 * @param isPost 是否发送请求
	 * @return
	 */
	private DataTask createTask(boolean isPost){
		// A new task is built per request, because each DataTask carries the handler, context,
		// progress text and method flag for one request.
		DataTask task = new DataTask();
		task.iResult = iResult;
		task.context = context;
		task.isPost = isPost;
		// A null msg leaves progressMsg at DataTask's default; per the constructor's note, that
		// means no wait dialog.
		if (msg != null) {
			task.progressMsg = msg;
		}
		return task;
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate(){
		// Sends the app's VERSIONNAME as appver together with the fixed values type=4 and
		// version=5.
		String postStr = "appver=" + MyApplication.VERSIONNAME;
		postStr += "&type=4";
		postStr += "&version=5";
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "checkver", postStrToJson(postStr));				
	}
	
	/**
	 * 登陆
	 * @param email
	 * @param psd
	 * @param token
	 */
	public void login(String email, String psd, String token){
		// The password is sent as the MD5 result from Md5.getMD5, not as plain text; the email and
		// the token argument go through unchanged.
		String postStr = "email="+email+"&password="+new String(Md5.getMD5(psd))+"&pwdv1="+token;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "login", postStrToJson(postStr));
	}
	
	/**
	 * 自动注册
	 * @param mac
	 * @param ch
	 */
	public void autoRegister(String mac, String ch) {
		// ch is expected to be a complete "key=value" fragment; a leading '&' is added so it joins
		// the list, and a null or blank ch adds nothing.
		if (ch != null && !ch.trim().equals("")) {
			ch = "&"+ch;
		} else {
			ch = "";
		}
		// The OS version, manufacturer and product come from android.os.Build, so they describe
		// the device at run time; ymos is fixed at 4 and os at "androidHD".
		String postStr = "ymos="+4+"&os="+"androidHD"+"&osver="+android.os.Build.VERSION.RELEASE+"&mf="+android.os.Build.MANUFACTURER+"&pd="+
		                   android.os.Build.PRODUCT+"&mac="+mac+ch;
		postStr+="&appver="+MyApplication.VERSIONNAME;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "autoregister", postStrToJson(postStr));
	}
	
	/**
	 * 第三方登陆
	 * @param userid
	 * @param usernick
	 * @param thirdID
	 */
	public void thirdLogin(String userid, String usernick, String thirdID){
		// thirdID is sent under the key "type", and isb=1 is always added.
		String postStr = "userid="+userid+"&usernick="+usernick+"&type="+thirdID;
		postStr += "&version=2&isb=1";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "update3logindb", postStrToJson(postStr));
	}
	
	/**
	 * 注册信息提交
	 * @param email			用户邮箱
	 * @param phoneNum 		手机号码
	 * @param verifyCode 	注册验证码
	 * @param password 		密码
	 * @param suggest 		推荐人
	 * @param city 			城市名称
	 */
	public void register(String email, String phoneNum, String verifyCode, String password, String suggest, String city){
		// Only the password is hashed; suggest and city are concatenated as given, so a null
		// argument appears as the text "null".
		String postStr = "email="+email+"&phone="+phoneNum+"&checknum="+verifyCode+"&password="+new String(Md5.getMD5(password))+"&suggest="+suggest+"&city="+city;
		postStr += "&version=2";
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "register", postStrToJson(postStr));
	}
	
	/**
	 * 向服务器申请验证码(注册，找回密码，修改密码验证码)
	 * @param phoneNum 	手机号码
	 * @param type  1:找回密码,2:注册,3:修改密码，4：绑定手机号码验证码
	 */
	public void phoneVerifyCode(String phoneNum,int type){
		// type is passed through unchecked; the doc comment lists the accepted codes 1 to 4.
		String postStr = "phone="+phoneNum+"&type="+type;
		postStr += "&version=3";
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "phoneauth", postStrToJson(postStr));
	}
	
	/**
	 * 问答分类列表以及每个分类条数
	 */
	public void questionCategorys(){
		// Starting from "" and then appending "version=2" means postStrToJson takes its key=value
		// branch, not its empty branch.
		String postStr = "";
		postStr += "version=2";
		
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "questioncategorys", postStrToJson(postStr));	
	}
	
	/**
	 * 请求消息
	 * @param platform	平台，安卓为1，苹果为2
	 * @param ver	当前版本号
	 */
	public void reqboardlist(int platform, int ver){
		String postStr = "platform="+platform+"&ver="+ver;
		postStr += "&version=2";
		
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "reqboardlist", postStrToJson(postStr));	
	}
	
	/**
	 * 问答分类列表
	 * @param id		分类id
	 * @param pageno	页码
	 * @param type      数据的类型
	 */
	public void questionCategorysDetail(String id,String pageno, String type){
		// Shares the questionlist endpoint with questionKeyword; the server tells them apart by
		// the keys sent (id/type here, question there).
		String postStr = "id="+id+"&pageno="+pageno+"&type="+type;
		postStr += "&version=2";
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "questionlist", postStrToJson(postStr));
	}
	
	/**
	 * 查询关键字问答列表
	 * @param question	关键字
	 * @param pageno	页码
	 */
	public void questionKeyword(String question,int pageno){
		// The keyword is inserted raw, so if it contains "&word=" it is split into separate JSON
		// fields.
		String postStr = "question="+question+"&pageno="+pageno;
		postStr += "&version=2";
		
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "questionlist", postStrToJson(postStr));		
	}
	
	/**
	 * 问答详情
	 * @param questionid
	 */
	public void questionDetail(String questionid){
		String postStr = "questionid="+questionid;
		postStr += "&version=2";
		
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "questiondetail", postStrToJson(postStr));
	}
	
	/**
	 * 问题，咨询及回复提交
	 * @param questionId	被回复或咨询的记录id
	 * @param contents		提交的内容
	 * @param categoryId	分类id
	 * @param img			提交的照片
	 * @param timestamp		时间戳
	 */
	public void questionCommit(String questionId, String contents, String categoryId, byte[] img, String timestamp){
		String imgStr = "";
		// An image is encoded only when it has more than one byte; null, empty and single-byte
		// arrays all send an empty img value.
		if (img != null && img.length > 1) {
			imgStr = Base64Utile.encodeString(img);
		}
		// contents and the other strings are inserted raw; the Base64 image keeps its '=' padding
		// because only the first '=' of a piece is treated as the separator.
		String postStr = "questionid="+questionId+"&contents="+contents+"&categoryid="+categoryId+"&timestamp="+timestamp+"&img="+imgStr;
		postStr += "&version=3";
		
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "question", postStrToJson(postStr));
	}

	/**
	 * 附近医院列表
	 * @param cityid		城市ID
	 * @param hospital		查询的医院
	 * @param longitude		经度
	 * @param latitude		纬度
	 * @param pageno		页码
	 */
	public void hospitalNearby(int cityid, String hospital, String longitude, String latitude, String pageno) {
		// Coordinates and page number are strings here, so they are sent exactly as the caller
		// formatted them.
		String postStr = "cityid="+cityid+"&hospital="+hospital+"&longitude="+longitude+"&latitude="+latitude+"&pageno="+pageno;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "hospitallist", postStrToJson(postStr));
	}
	
	
	/**
	 * 获得医院动态接口
	 * @param hospitalid	医院id
	 * @param pageNo  页码
	 */
	public void getHospitalTrend(String hospitalid,int pageNo) {
		// The hospital id is sent under the generic key "id", as are the ids in the next several
		// list requests.
		String postStr = "id="+hospitalid+"&pageno="+pageNo;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "hospinfolist", postStrToJson(postStr));
	}
	
	/**
	 * 获得要约服务/专家点评的预约列表
	 * @param orderId	要约服务的分类
	 * @param pageNo  页码
	 */
	public void getOrderMsgList(int orderId,int pageNo){
		String postStr = "id="+orderId+"&pageno="+pageNo;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "booklist", postStrToJson(postStr));
	}
	
	/**
	 * 获得我的关注的医院的消息
	 * @param orderId	消息id
	 * @param pageNo  页码
	 */
	public void getMyHosMsgList(int orderId,int pageNo){
		String postStr = "id="+orderId+"&pageno="+pageNo;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "myinfolist", postStrToJson(postStr));
	}
	
	/**
	 * 标记要约服务预约的回复状态
	 * @param orderId	要约服务相关数据的id
	 * @param action
	 */
	public void markOrderMsg(String orderId,int action) {
		// Sends the same id/action body as markMyHosMsg but to the bookone endpoint.
		String postStr = "id="+orderId+"&action="+action;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "bookone", postStrToJson(postStr));
	}
	
	/**
	 * 标记消息中心的关注医院的信息
	 * @param msgId	消息id
	 * @param action
	 */
	public void markMyHosMsg(String msgId,int action) {
		// Identical body shape to markOrderMsg; only the endpoint differs.
		String postStr = "id="+msgId+"&action="+action;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "myinfoCommit", postStrToJson(postStr));
	}
	
	/**
	 * 绑定医院
	 * @param hospitalid	医院id
	 * @param name	真实名字
	 * @param phone	手机号码
	 * @param type	命令，作为cmd参数提交
	 */
	public void bingHospital(String hospitalid,String name,String phone,int type) {
		// The integer type is sent under the key "cmd".
		String postStr = "hospitalid="+hospitalid+"&truename="+name+"&phone="+phone+"&cmd="+type;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "bondhosp", postStrToJson(postStr));
	}
	
	/**
	 * 获得app推荐列表
	 * @param pageNo  页码
	 */
	public void getAppList(int pageNo){
		String postStr = "pageno="+pageNo;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "recommend", postStrToJson(postStr));
	}
	
	
	/**
	 * 获得城市列表
	 * @param ver  现在的版本号
	 */	
	public void getcitylist(int ver) {
		String postStr = "ver="+ver;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "getcitylist", postStrToJson(postStr));
	}
	
	/**
	 * 获得推荐医院详情页
	 * @param hospitalid  推荐医院的id
	 */	
	public void getcitydetail(String hospitalid) {
		String postStr = "hospitalid="+hospitalid;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "hospitaldetail", postStrToJson(postStr));
	}
	
	/**
	 * 获得绑定医院的详情页
	 * @param hospitalid  医院的id
	 */	
	public void getBindHosdetail(String hospitalid,String longitude,String latitude,int bookId,int inboxId,int dynId) {
		// Uses the same hospitaldetail endpoint as getcitydetail but always adds ismyhosp=1, plus
		// coordinates and the three bookid/inboxid/dynid counters.
		String postStr = "hospitalid="+hospitalid+"&latitude="+latitude+"&longitude="+longitude+"&ismyhosp="+1+"&bookid="+bookId+"&inboxid="+inboxId+"&dynid="+dynId;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "hospitaldetail", postStrToJson(postStr));
	}
	
	/**
	 * 获得医生列表
	 * @param hospitalId  医院Id
	 * @param pageNo      页码
	 */	
	public void getDoctorList(String hospitalId,int pageNo) {
		String postStr = "id="+hospitalId+"&pageno="+pageNo;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "hospdoctorlist", postStrToJson(postStr));
	}
	
	/**
	 * 添加收藏
	 * @param type   1  点评文章 2  专家 3  问答 
	 * @param id
	 */
	public void setFavorite(int type,int id) {
		// setFavorite and cancelFavorite send the same type/id body and differ only in endpoint.
		String postStr = "type="+type+"&id="+id;
		postStr += "&version=5";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "setfavorite", postStrToJson(postStr));
	}
	
	/**
	 * 取消收藏
	 * @param type   1  点评文章 2  专家 3  问答 
	 * @param id
	 */
	public void cancelFavorite(int type,int id) {
		String postStr = "type="+type+"&id="+id;
		postStr += "&version=5";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "cancelfavorite", postStrToJson(postStr));
	}
	
	/**
	 * 统计分享日志
	 * @param win 1  QQ
	 * 			   2   qq空间 
	 * 			   3   微信 
	 * 			   4   微信朋友圈 
	 * 			   5   新浪微博 
	 * 			   6   手机短信
	 * @param type 0   普通内容  
	 * 			   1  专家点评文章  
	 * 			   2  问答
	 * 			   3 诊所
	 * 			   5  口内照  
	 * 			   6  全景图
	 * 			   7  牙医
	 * 			   9   网页
	 * 			   10  约诊
	 * @param id
	 * @param title
	 */
	public void updatesharelog(String win,int type,String id,String title) {
		// win is a string code while type is an int; title is sent raw.
		String postStr = "win="+win+"&type="+type+"&id="+id+"&title="+title;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "updatesharelog", postStrToJson(postStr));
	}
	
	/**
	 * 获得征症/牙齿状况检测列表
	 * @param isTextMode  是否为征症自测
	 * @param id
	 */
	public void getSymepemList(boolean isTextMode,String id) {
		String postStr = "id="+id;
		postStr += "&version=5";
		DataTask task = createTask(true);
		// The flag only selects the endpoint (checklist or toothlist); the body is the same either
		// way.
		if (isTextMode) {
			AsyncTaskExecutor.executeTaskAllVersion(task, url + "checklist", postStrToJson(postStr));
		}else{
			AsyncTaskExecutor.executeTaskAllVersion(task, url + "toothlist", postStrToJson(postStr));
		}
		
	}
	
	/**
	 * 征症自测详情页
	 * @param spid
	 */
	public void checkSympemDetail(String spid) {
		// This String overload sends the key "spid", while the int overload below sends "id" to
		// the same loreinfo endpoint.
		String postStr = "spid="+spid;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "loreinfo", postStrToJson(postStr));
	}
	
	/**
	 * 牙齿状况详情页
	 * @param spid
	 */
	public void getSympemDetail(String spid) {
		String postStr = "id="+spid;
		postStr += "&version=5";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "toothdetail", postStrToJson(postStr));
	}
	
	/**
	 * 获得专家详情页
	 * @param doctorid
	 * @param longitude
	 * @param latitude
	 * @param isUpdate
	 */
	public void doctordetail(String doctorid,String longitude,String latitude,int isUpdate) {
		String postStr = "type="+isUpdate+"&doctorid="+doctorid+"&longitude="+longitude+"&latitude="+latitude;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "doctordetail", postStrToJson(postStr));
	}
	
	/**
	 * 获得任务
	 */
	public void getTask() {
		String postStr = "";
		postStr += "version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "gettask", postStrToJson(postStr));
	}
	
	/**
	 * 设置任务信息
	 */
	public void settasklist(List<TaskCommitBean> taskList) {
		// Unlike postStrToJson, a null token is not replaced with ""; Gson by default leaves null
		// fields out, so the token key is then absent.
		String token = CacheUtile.getUserInfo("myToken");
		TaskListSetBean listsetBean = new TaskListSetBean();
		listsetBean.setToken(token);
		listsetBean.setVersion("2");
		listsetBean.setList(taskList);
		// With excludeFieldsWithoutExposeAnnotation, only fields marked @Expose in TaskListSetBean
		// and the TaskCommitBean list are written.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String postStr = gson.toJson(listsetBean);
		DataTask task = createTask(true);
		// The JSON from Gson is sent directly, without going through postStrToJson.
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "settasklist", postStr);
	}
	
	/**
	 * 提交任务执行结果
	 * @param taskExeBean
	 */
	public void settaskdoresult(TaskExeBean taskExeBean) {
		String token = CacheUtile.getUserInfo("myToken");
		// Sets the token and version on the caller's bean, so the caller's object is changed by
		// this call.
		taskExeBean.setToken(token);
		taskExeBean.setVersion("2");
		// A plain Gson serializes every non-transient field of TaskExeBean, not only @Expose ones.
		Gson gson = new Gson();
		String postStr = gson.toJson(taskExeBean);
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "settaskdoresult", postStr);
	}
	
	/**
	 * 获取用户勋章接口
	 */
	public void usermedal() {
		String postStr = "";
		postStr += "version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "usermedal", postStrToJson(postStr));
	}
	
	/**
	 * 我的提问红点提醒
	 */
	public void getMyFaqNewCount() {
		String postStr = "";
		postStr += "version=4";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "reqnewans", postStrToJson(postStr));
	}
	
	/**
	 * 问答有关列表
	 * @param reply 问答的类型 1 查询全部回答 0 未回答 
	 * @param pageNo
	 */
	public void questions(int reply,int pageNo) {
		String postStr = "reply="+reply+"&pageno="+pageNo;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "questions", postStrToJson(postStr));		
	}
	
	/**
	 * 问答收藏列表
	 * @param pageNo
	 */
	public void getfquestionlist(int pageNo) {
		String postStr = "pageno="+pageNo;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "getfquestionlist", postStrToJson(postStr));		
	}
	
	/**
	 * 获得收藏的医院列表
	 * @param pageNo
	 */
	public void getfhosplist(int pageNo) {
		String postStr = "pageno="+pageNo;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "getfhosplist", postStrToJson(postStr));		
	}
	
	/**
	 * 获得我的收藏列表
	 * @param pageNo
	 */
	public void getfavoritelist(int pageNo) {
		String postStr = "pageno="+pageNo;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "getfavoritelist", postStrToJson(postStr));		
	}
	
	/**
	 * 获得口腔档案
	 * @param pageNo
	 */
	public void getflorelist(int pageNo) {
		String postStr = "pageno="+pageNo;
		postStr += "&version=5";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "getflorelist", postStrToJson(postStr));		
	}
	
	/**
	 * 征症自测详情页
	 * @param spid
	 */
	public void checkSympemDetail(int spid) {
		// Sends "id" rather than "spid", so the two overloads send different keys to the same
		// loreinfo endpoint.
		String postStr = "id="+spid;
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "loreinfo", postStrToJson(postStr));
	}
	
	/**
	 * 获取封面
	 */	
	public void getPosterData() {
		// The task is created before the body is built here; the order does not matter because
		// createTask does not read postStr.
		DataTask task = createTask(true);
		String postStr = "";
		postStr += "version=5";
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "getfrontcover", postStrToJson(postStr));
	}
	
	/**
	 * 提交封面
	 * @param bigPic
	 * @param smallPic
	 * @param count
	 */
	public void submitPosterData(String bigPic,String smallPic,String count) {
		DataTask task = createTask(true);
		// version=6 here, while getPosterData uses version 5.
		String postStr = "pic="+bigPic+"&picsmall="+smallPic+"&upimg="+count;
		postStr += "&version=6";
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "setfrontcover", postStrToJson(postStr));
	}
	
	/**
	 * 提交昵称
	 * @param nickname
	 */
	public void modifyuserinfo(String nickname) {
		// The nickname is Base64-encoded before being placed in the key=value string.
		String postStr = "nickname="+Base64Utile.encodeString(nickname);
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "modifyuserinfo", postStrToJson(postStr));
	}

	/**
	 * 提交头像
	 * @param pic
	 */
	public void modifyuserinfo(byte[] pic) {
		// Shares the modifyuserinfo endpoint with the nickname overload; only the pic field and
		// its encoding differ.
		String postStr = "pic="+Base64Utile.encodeString(pic);
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "modifyuserinfo", postStrToJson(postStr));
	}
	
	/**
	 * 提交用户信息
	 * @param nickname
	 * @param email
	 * @param phone
	 * @param bondphone
	 * @param truename
	 * @param sex
	 * @param pic
	 */
	public void modifyUserInfo(String nickname,String email,String phone,String bondphone,String truename,int sex,byte[] pic) {
		// Here the nickname is sent raw while the picture is Base64-encoded; version=3
		// distinguishes this call from the two single-field overloads.
		String postStr = "nickname="+nickname+"&email="+email+"&phone="+phone+"&bondphone="+bondphone+"&truename="+truename+"&pic="+Base64Utile.encodeString(pic)+"&sex="+sex;
		postStr += "&version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "modifyuserinfo", postStrToJson(postStr));
	}
	
	/**
	 * 获取用户信息
	 */
	public void userinfo() {
		String postStr = "";
		postStr += "version=3";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "userinfo", postStrToJson(postStr));
	}
	
	/**
	 * 修改密码
	 * @param password
	 * @param newpwd
	 */
	public void updatepwd(String password,String newpwd) {
		// Both the old and new passwords are MD5 results; getMD5's return value is concatenated
		// directly.
		String postStr = "password="+Md5.getMD5(password)+"&newpwd="+Md5.getMD5(newpwd);
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "updatepwd", postStrToJson(postStr));
	}
	
	
	/**
	 * 找回密码
	 * @param  email
	 * @param  phoneNum
	 * @param  verifyCode
	 * @param  newPwd
	 */
	public void lostpassword(String email,String phoneNum,String verifyCode,String newPwd) {
		// The code and the new password go under the keys "chno" and "newp"; only the new password
		// is hashed.
		String postStr = "email="+email+"&phone="+phoneNum+"&chno="+verifyCode+"&newp="+Md5.getMD5(newPwd);
		postStr += "&version=3";
		
		DataTask task = createTask(true);
		
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "lostpassword", postStrToJson(postStr));
	}
	/**
	 * 意见反馈
	 * @param  content
	 */
	public void feedback(String content) {
		// The feedback text is Base64-encoded.
		String postStr = "content="+Base64Utile.encodeString(content);
		postStr += "&version=2";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "feedback", postStrToJson(postStr));
	}
	
	/**
	 * 意见反馈之历史记录
	 */
	public void feedbackHis() {
		String postStr = "";
		// The string begins with '&', so the split yields an empty first piece that postStrToJson
		// skips, leaving only version and token.
		postStr += "&version=4";
		DataTask task = createTask(true);
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "reqfeedback", postStrToJson(postStr));
	}
	
	/**
	 * 记录拨打电话次数
	 * @param phone
	 * @param hosName
	 * @param hosId
	 */
	public void updateCallLog(String phone,String hosName,String hosId) {
		// The hospital name goes under the key "hospital" and the id under "id"; the endpoint is
		// updatelog.
		String postStr = "phone="+phone+"&hospital="+hosName+"&id="+hosId;
		postStr += "&version=5";
		
		DataTask task = createTask(true);
		
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "updatelog", postStrToJson(postStr));
	}
	
	/**
	 * 发送GET请求
	 * @param url
	 */
	public void httpGetReq(String url) {
		// The url parameter shadows the static field, so the address is used exactly as given;
		// isPost false and an empty body mark this as a GET task.
		DataTask task = createTask(false);
		AsyncTaskExecutor.executeTaskAllVersion(task, url, "");
	}
	
	/**
	 * 发送GET请求
	 * @param url
	 * @param isBYTE
	 */
	public void httpGetReq(String url, boolean isBYTE) {
		DataTask task = createTask(false);
		// isBYTE is set only in this overload; the single-argument version leaves DataTask's
		// default.
		task.isBYTE = isBYTE;
		AsyncTaskExecutor.executeTaskAllVersion(task, url, "");
	}
	
	
	/**
	 * 发送注册到百度推送的deviceToken
     * os	        string	（平台，安卓android,ios 填写ios）
     * osver	    string	（操作系统版本号）
     * mf	        string	（开发商）
     * pd	        string	（产品型号）
     * baiduappid	string	（百度推送id）
     * baiduuserid	string	（百度推送用户id）
     * baiduchannelid string	百度推送频道id
	 */
	public void sendDeviceToken(String appId,String channelId,String userId){
		// The os value here is "android", while autoRegister sends "androidHD"; the three push ids
		// are sent as given.
		String postStr = "os=android&osver="+android.os.Build.VERSION.RELEASE+"&baiduappid="+appId+"&baiduuserid="+userId+"&baiduchannelid="+channelId;
		postStr += "&mf="+Build.MANUFACTURER;
		postStr += "&pd="+Build.PRODUCT;
		postStr += "&appver="+MyApplication.VERSIONNAME;
		postStr += "&version=3";
		
		DataTask task = createTask(true);	
		AsyncTaskExecutor.executeTaskAllVersion(task, url + "setdevicetoken", postStrToJson(postStr));		
	}
	
	public static boolean isActivity(Context mContext) {
		boolean result = false;
		// Starts from the runtime class, so subclasses are checked, and mContext must not be null.
		Class<?> clas = mContext.getClass();
		// Walks up the superclass chain until Activity is found or getSuperclass returns null past
		// Object; for a subclass of a subclass of Activity, the match comes on the third class
		// checked.
		while (clas != null) {
			if (clas == Activity.class) {
				result = true;
				// Setting clas to null ends the loop as soon as Activity is found, with result
				// already true.
				clas = null;
			}
			else {
				clas = clas.getSuperclass();
			}
		}
		return result;
	}
}
