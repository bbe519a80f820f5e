/*
 * Turns JSON response strings into bean objects. Most parse methods build a Gson TypeToken for a
 * SuccessBean envelope around the wanted type and return the envelope's result. On any exception
 * they print the stack trace and return null. The static getInt and getString helpers read single
 * keys through org.json and fall back to 0 or "" instead of throwing. disposeTime turns a
 * "yyyy-MM-dd kk:mm:ss" timestamp into a relative label. Every parse call creates its own Gson and
 * keeps nothing between calls, so the parse methods can be called in any order.
 */
package com.jalbelor.lovetoothpad.dataparser;

import com.jalbelor.lovetoothpad.bean.AppBean;
import com.jalbelor.lovetoothpad.bean.AutoRegisterBean;
import com.jalbelor.lovetoothpad.bean.CategoryBean;
import com.jalbelor.lovetoothpad.bean.CityListBean;
import com.jalbelor.lovetoothpad.bean.DoctorBean;
import com.jalbelor.lovetoothpad.bean.DoctorDetailBean;
import com.jalbelor.lovetoothpad.bean.FeedBackBean;
import com.jalbelor.lovetoothpad.bean.GongGaoListBean;
import com.jalbelor.lovetoothpad.bean.HospitalBean;
import com.jalbelor.lovetoothpad.bean.HospitalDetailBean;
import com.jalbelor.lovetoothpad.bean.HospitalTrendBean;
import com.jalbelor.lovetoothpad.bean.HospitalTrendItemBean;
import com.jalbelor.lovetoothpad.bean.LoginBean;
import com.jalbelor.lovetoothpad.bean.MedalListBean;
import com.jalbelor.lovetoothpad.bean.MyHosMsgBean;
import com.jalbelor.lovetoothpad.bean.OrderMsgBean;
import com.jalbelor.lovetoothpad.bean.PageBean;
import com.jalbelor.lovetoothpad.bean.PosterCategoryBean;
import com.jalbelor.lovetoothpad.bean.QuestionBean;
import com.jalbelor.lovetoothpad.bean.QuestionReplyBean;
import com.jalbelor.lovetoothpad.bean.RegisterBean;
import com.jalbelor.lovetoothpad.bean.SuccessBean;
import com.jalbelor.lovetoothpad.bean.SympemDetailBean;
import com.jalbelor.lovetoothpad.bean.SymptemBean;
import com.jalbelor.lovetoothpad.bean.SymptomFavBean;
import com.jalbelor.lovetoothpad.bean.TaskBean;
import com.jalbelor.lovetoothpad.bean.TaskListBean;
import com.jalbelor.lovetoothpad.bean.TaskMedalBean;
import com.jalbelor.lovetoothpad.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserLocal {

	public static String success = "success";

	public static String result = "result";

	public static String message = "message";

	/**
	 * Parses the whole string into a JSONObject and delegates to the JSONObject overload. Text
	 * that is not a JSON object prints a stack trace and yields 0, so 0 cannot be told apart from
	 * a real zero value.
	 */
	public static int getInt(String json , String key){
		int result = 0;
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			result = getInt(obj,key);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Same flow as the int overload, but the fallback is "" for input that does not parse or a key
	 * that is absent.
	 */
	public static String getString(String json , String key){
		String result = "";
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			result = getString(obj,key);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}


	/**
	 * isNull is true both for an absent key and for an explicit JSON null, so both give 0.
	 * org.json converts numeric values, so a value of "12" reads as 12. A value it cannot convert
	 * throws JSONException, which is swallowed, leaving 0.
	 */
	public static int getInt(JSONObject obj , String key){
		int result = 0;
		if(!obj.isNull(key))
			try {
				result = obj.getInt(key);
			} catch (JSONException e) {}
			return result;
	}

	/**
	 * An absent key or JSON null gives "". A JSONException from getString is swallowed, so the
	 * caller receives "" as well.
	 */
	public static String getString(JSONObject obj , String key){
		String result = "";
		if(!obj.isNull(key))
			try {
				result = obj.getString(key);
			} catch (JSONException e) {}
			return result;
	}



	/**
	 * If stringJson is null or empty, Gson returns a null envelope and getResult throws
	 * NullPointerException. The catch below turns that into a null return, the same as malformed
	 * JSON.
	 */
	public LoginBean parseLogin(String stringJson){

		// The anonymous TypeToken subclass keeps the full generic type SuccessBean<LoginBean> at
		// runtime. With plain SuccessBean.class, erasure would leave Gson no type for result, and
		// it would not build a LoginBean.
		Type type = new TypeToken<SuccessBean<LoginBean>>() {}.getType();
		LoginBean result = null;
		try {
			SuccessBean<LoginBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	
	public RegisterBean parseRegister(String stringJson){

		Type type = new TypeToken<SuccessBean<RegisterBean>>() {}.getType();
		RegisterBean result = null;
		try {
			SuccessBean<RegisterBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	
	public AutoRegisterBean parseAutoRegister(String stringJson){

		Type type = new TypeToken<SuccessBean<AutoRegisterBean>>() {}.getType();
		AutoRegisterBean result = null;
		try {
			SuccessBean<AutoRegisterBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	
	/**
	 * The result field must be a JSON array here, because the target type is
	 * ArrayList<CategoryBean>. An object in that place makes Gson throw, and the method returns
	 * null.
	 */
	public ArrayList<CategoryBean> parseQuestionCategorys(String stringJson){

		Type type = new TypeToken<SuccessBean<ArrayList<CategoryBean>>>() {}.getType();
		ArrayList<CategoryBean> result = null;
		try {
			SuccessBean<ArrayList<CategoryBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	public SymptemBean parseSyspem(String stringJson){

		Type type = new TypeToken<SuccessBean<SymptemBean>>() {}.getType();
		SymptemBean result = null;
		try {
			SuccessBean<SymptemBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	public SympemDetailBean parseSympemDtail(String stringJson){

		Type type = new TypeToken<SuccessBean<SympemDetailBean>>() {}.getType();
		SympemDetailBean result = null;
		try {
			SuccessBean<SympemDetailBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}



	/**
	 * Keeps the whole page wrapper rather than just its list, so callers can read the paging data
	 * together with the QuestionBean items.
	 */
	public PageBean<QuestionBean> parseQuestionList(String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<QuestionBean>>>() {}.getType();
		PageBean<QuestionBean> result = null;
		try {
			SuccessBean<PageBean<QuestionBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public QuestionReplyBean parseQuestionReply (String stringJson){
		Type type = new TypeToken<SuccessBean<QuestionReplyBean>>() {}.getType();
		QuestionReplyBean result = null;
		try {
			SuccessBean<QuestionReplyBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns -1 when "result" is missing, JSON null or not an object. A null argument throws
	 * NullPointerException, because only JSONException is caught.
	 */
	public int parseFordocmedal (String stringJson){
		int result = -1;
		try {
			JSONObject obj = new JSONObject(stringJson);
			JSONObject resultObj = obj.getJSONObject("result");
			// The -1 fallback covers only a failed parse or a bad "result". Once "result" is an
			// object, a missing or non-integer "docmedal" gives 0 through getInt. For example,
			// {"result":{}} returns 0, while {"result":null} returns -1.
			result = getInt(resultObj, "docmedal");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int parseQuestionCommit (String stringJson){
		// -1 means the input was not a JSON object. After parsing, getInt maps a missing or
		// non-integer top-level "success" to 0. So {"success":1} gives 1, {} gives 0 and "oops"
		// gives -1.
		int result = -1;
		try {
			JSONObject obj = new JSONObject(stringJson);
			result = getInt(obj, "success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public CityListBean parseCityList (String stringJson){
		Type type = new TypeToken<SuccessBean<CityListBean>>() {}.getType();
		CityListBean result = null;
		try {
			SuccessBean<CityListBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public PageBean<HospitalBean> parseHospitalPage (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<HospitalBean>>>() {}.getType();
		PageBean<HospitalBean> result = null;
		try {
			SuccessBean<PageBean<HospitalBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public HospitalDetailBean parseHospitalDetail (String stringJson){
		Type type = new TypeToken<SuccessBean<HospitalDetailBean>>() {}.getType();
		HospitalDetailBean result = null;
		try {
			SuccessBean<HospitalDetailBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same envelope pattern with a nested generic. The type argument HospitalTrendItemBean has to
	 * appear inside the TypeToken so Gson can build the items as HospitalTrendItemBean.
	 */
	public HospitalTrendBean<HospitalTrendItemBean> parseHospitalTrendPage (String stringJson){
		Type type = new TypeToken<SuccessBean<HospitalTrendBean<HospitalTrendItemBean>>>() {}.getType();
		HospitalTrendBean<HospitalTrendItemBean> result = null;
		try {
			SuccessBean<HospitalTrendBean<HospitalTrendItemBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public PageBean<OrderMsgBean> parseOrderMsg (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<OrderMsgBean>>>() {}.getType();
		PageBean<OrderMsgBean> result = null;
		try {
			SuccessBean<PageBean<OrderMsgBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public PageBean<MyHosMsgBean> parseMyHosrMsg (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<MyHosMsgBean>>>() {}.getType();
		PageBean<MyHosMsgBean> result = null;
		try {
			SuccessBean<PageBean<MyHosMsgBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public PageBean<AppBean> parseAppList (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<AppBean>>>() {}.getType();
		PageBean<AppBean> result = null;
		try {
			SuccessBean<PageBean<AppBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public PageBean<DoctorBean> parseDoctorList (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<DoctorBean>>>() {}.getType();
		PageBean<DoctorBean> result = null;
		try {
			SuccessBean<PageBean<DoctorBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public DoctorDetailBean parseDoctorDetail (String stringJson){
		Type type = new TypeToken<SuccessBean<DoctorDetailBean>>() {}.getType();
		DoctorDetailBean result = null;
		try {
			SuccessBean<DoctorDetailBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public GongGaoListBean parseGongGao (String stringJson){
		Type type = new TypeToken<SuccessBean<GongGaoListBean>>() {}.getType();
		GongGaoListBean result = null;
		try {
			SuccessBean<GongGaoListBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Unlike the other envelope parsers, this one reaches through TaskListBean and returns only
	 * its list. The list is sorted in place before it is returned. A missing result or list throws
	 * NullPointerException inside the try, so the method returns null.
	 */
	public List<TaskBean> parseTaskList (String stringJson){
		Type type = new TypeToken<SuccessBean<TaskListBean>>() {}.getType();
		Gson gson = new Gson();
		List<TaskBean> result = null;
		try {
			SuccessBean<TaskListBean> successBean = gson.fromJson(stringJson, type);
			
			// order tasks by their type
			Comparator<TaskBean> comparator = new Comparator<TaskBean>() {
				@Override
				public int compare(TaskBean s1, TaskBean s2) {
					// A negative difference puts s1 first, so tasks come out in ascending type
					// order. Collections.sort is stable, so tasks with equal types keep the order
					// Gson read them in. For example, types 3, 1, 3, 2 become 1, 2, 3, 3.
					return s1.getType() - s2.getType();
				}
			};
			Collections.sort(successBean.getResult().getList(), comparator);
			
			result = successBean.getResult().getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public TaskMedalBean parseTaskMedal (String stringJson){
		Type type = new TypeToken<SuccessBean<TaskMedalBean>>() {}.getType();
		TaskMedalBean result = null;
		try {
			SuccessBean<TaskMedalBean> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * No SuccessBean envelope here: the whole JSON document is mapped onto MedalListBean, so its
	 * fields must match the top-level keys.
	 */
	public MedalListBean parseUserMedal (String stringJson){
		MedalListBean result = null;
		try {
			result = new Gson().fromJson(stringJson, MedalListBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public PageBean<SymptomFavBean> parseSymptomFavList (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<SymptomFavBean>>>() {}.getType();
		PageBean<SymptomFavBean> result = null;
		try {
			SuccessBean<PageBean<SymptomFavBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public UserInfo parseUserInfo (String jsonStr){
		Type type = new TypeToken<SuccessBean<UserInfo>>() {}.getType();
		UserInfo result = null;
		try {
			SuccessBean<UserInfo> successBean = new Gson().fromJson(jsonStr, type);
			result = successBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only the page's list is returned and the rest of the PageBean is dropped. A missing result
	 * makes getList throw, and the method returns null. An absent list inside a result returns
	 * null without an exception.
	 */
	public ArrayList<FeedBackBean> parseFeedBackHis (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<FeedBackBean>>>() {}.getType();
		ArrayList<FeedBackBean> result = null;
		try {
			SuccessBean<PageBean<FeedBackBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult().getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same unwrapping as parseFeedBackHis: a null return means either invalid JSON or a missing
	 * result.
	 */
	public ArrayList<PosterCategoryBean> parsePosterData (String stringJson){
		Type type = new TypeToken<SuccessBean<PageBean<PosterCategoryBean>>>() {}.getType();
		ArrayList<PosterCategoryBean> result = null;
		try {
			SuccessBean<PageBean<PosterCategoryBean>> successBean = new Gson().fromJson(stringJson, type);
			result = successBean.getResult().getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	
	

	/**
	 * Builds a relative label from a timestamp in "yyyy-MM-dd kk:mm:ss" form. A null or
	 * unparseable timeStr is caught, date stays null, and the method returns null. Each call
	 * creates its own SimpleDateFormat instances, so no formatter is shared between callers.
	 */
	public static String disposeTime(String timeStr )
	{
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd kk:mm:ss" );
		Date date = null;
		try {
			date = format.parse( timeStr );
		} catch (Exception e) {
			e.printStackTrace();
		}
		String label = null;
		if(date != null)
		{
			long nowTime = new Date().getTime();
			long targetTime = date.getTime();
			// Elapsed time in milliseconds since the timestamp. A timestamp in the future gives a
			// negative value, which falls into the first branch.
			long time = nowTime - targetTime;
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
			SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm" );
			// The thresholds are computed in int arithmetic and fit the int range; the largest,
			// 48*3600*1000, is 172,800,000.
			if(time < 60*1000)
				label = "刚刚";
			else if(time < 3600*1000)
				label = (time / 1000 / 60) +" 分钟前";
			else if(time < 24*3600*1000)
				label = "今天 " + timeFormat.format(date);
			else if(time < 48*3600*1000)
				label = "昨天 " + timeFormat.format(date);
			else
				label = dateFormat.format(date);
		}
		return label;
	}
	
	
	
}
