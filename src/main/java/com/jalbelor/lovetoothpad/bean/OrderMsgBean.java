package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

/**
 * 要约服务/专家点评的一条预约消息
 */
public class OrderMsgBean implements Serializable {

}
