package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 意见反馈历史中的一条
 */
public class FeedBackBean implements Serializable {

}
