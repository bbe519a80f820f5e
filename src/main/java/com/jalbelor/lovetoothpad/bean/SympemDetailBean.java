/*
 * Serializable, cloneable record of one disease. It holds id, name, popularity and reward fields
 * as strings, four long text sections and an int favourite state. getCopy gives a shallow clone
 * that shares the String objects, and toString renders every field as one string.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 疾病详情bean
 * 
 * 
 */
public class SympemDetailBean implements Serializable,Cloneable {

	private static final long serialVersionUID = 1L;

	private String id;// 疾病ID
	private String signature;// 疾病 名称
	private String score; // 热门指数
	private String exp;// 经验
	private String docmedal;// 令牌奖励
	private String intr;// 病症简介
	private String symptom; // 症状
	private String treat; // 治疗
	private String prevent; // 预防
	private int favo;// 是否收藏 1已收藏 0 未收藏 2 正在收藏 3取消收藏中

	/**
	 * 获取浅拷贝对象，失败时返回null
     */
	public SympemDetailBean getCopy() {
		// Null remains only if clone throws, which Object.clone does not do for a class
		// implementing Cloneable.
		SympemDetailBean bean = null;
		try {
			// favo is copied by value, so changing the copy's favourite state leaves the original
			// unchanged.
			bean = (SympemDetailBean) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getFavo() {
		return favo;
	}

	/**
	 * No range check: any int is stored, including values outside the 0 to 3 states listed on the
	 * field.
	 */
	public void setFavo(int favo) {
		this.favo = favo;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getDocmedal() {
		return docmedal;
	}

	public void setDocmedal(String docmedal) {
		this.docmedal = docmedal;
	}

	public String getIntr() {
		return intr;
	}

	public void setIntr(String intr) {
		this.intr = intr;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public String getTreat() {
		return treat;
	}

	public void setTreat(String treat) {
		this.treat = treat;
	}

	public String getPrevent() {
		return prevent;
	}

	public void setPrevent(String prevent) {
		this.prevent = prevent;
	}

	@Override
	public String toString() {
		// Lists every field, so the text grows with the long intr, symptom, treat and prevent
		// bodies.
		return "SympemDetailBean [id=" + id + ", favo=" + favo + ", score="
				+ score + ", exp=" + exp + ", docmedal=" + docmedal
				+ ", Signature=" + signature + ", intr=" + intr + ", symptom="
				+ symptom + ", treat=" + treat + ", prevent=" + prevent + "]";
	}

}
