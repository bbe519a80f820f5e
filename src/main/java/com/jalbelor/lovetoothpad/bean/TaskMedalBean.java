package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 完成任务获得的勋章
 */
public class TaskMedalBean implements Serializable {

}
