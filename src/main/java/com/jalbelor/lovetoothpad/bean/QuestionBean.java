/*
 * Holds one question record with content and answer kept in encoded form, decoding them only when
 * read through getContent and getAnswer. getCopy returns a shallow clone, so a caller can change
 * the copy's fields without touching the original's references. The three public string constants
 * name caches for favourite, replied and unreplied questions.
 */
package com.jalbelor.lovetoothpad.bean;

import com.jalbelor.lovetoothpad.utile.Base64Utile;

import java.io.Serializable;

/**
 * 问题列表bean
 */
public class QuestionBean implements Serializable,Cloneable{
	public static final String CACHE_KEY_QUESTION_FAVORITE = "question_favorite";// 问题收藏夹
	public static final String CACHE_KEY_MYQUESTION_REPLIED = "myquestion_replied";//我的问题-已回复
	public static final String CACHE_KEY_MYQUESTION_UNREPLIED = "myquestion_unreplied";//我的问题-未回复

	private static final long serialVersionUID = 7990785721176417542L;
    private String id;//问题ID
    private String newlogo;//问题状态,0：已发布1：已回复2：更新问题3：回复问题
    private String content;//问题描述Base64
    private String answer;//回复Base64
    private String lasttime;//最后更新时间
    private String hospid;//所属医院的医院ID
    private String doctorid;//回复医生ID
    private String fromdoctor;//最近回复医生
    private String imgurl;//问题图片
    private String fromhosp;//所属医院
    private String havpic;//是否有图片 0无 1有 u更新中


	/**
	 * 获取浅拷贝对象，失败时返回null
     */
    public QuestionBean getCopy() {
        // Stays null only if clone throws, which Object.clone does not do for a class implementing
        // Cloneable.
        QuestionBean bean = null;
        try {
            // Field-by-field copy; the copy shares the same String objects, which cannot change.
            bean = (QuestionBean) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bean;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewlogo() {
		return newlogo;
	}

	public void setNewlogo(String newlogo) {
		this.newlogo = newlogo;
	}

	/**Base64解码*/
	public String getContent() {
		// Decodes the stored text through Base64Utile and builds a String with the platform
		// default charset. setContent takes the encoded form, so setContent(getContent()) stores
		// decoded text, not the original encoding.
		return new String(Base64Utile.decode(content));
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**Base64解码*/
	public String getAnswer() {
		// Same decoding as getContent, applied to answer.
		return new String(Base64Utile.decode(answer));
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getFromdoctor() {
		return fromdoctor;
	}

	public void setFromdoctor(String fromdoctor) {
		this.fromdoctor = fromdoctor;
	}

	public String getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getFromhosp() {
		return fromhosp;
	}

	public void setFromhosp(String fromhosp) {
		this.fromhosp = fromhosp;
	}

	public String getHospid() {
		return hospid;
	}

	public void setHospid(String hospid) {
		this.hospid = hospid;
	}

	public String getHavPic() {
		return havpic;
	}

	public void setHavPic(String havPic) {
		this.havpic = havPic;
	}
}
