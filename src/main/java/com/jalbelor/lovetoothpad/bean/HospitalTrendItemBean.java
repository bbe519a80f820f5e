package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 医院动态中的一条
 */
public class HospitalTrendItemBean implements Serializable {

}
