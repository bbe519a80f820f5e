package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 问题回复详情bean
 */
public class QuestionDetailBean implements Serializable {

}
