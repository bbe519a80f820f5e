package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 收藏的症状（口腔档案）中的一项
 */
public class SymptomFavBean implements Serializable {

}
