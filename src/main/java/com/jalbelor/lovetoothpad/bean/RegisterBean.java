/*
 * Serializable type that declares no fields or methods of its own.
 */
package com.jalbelor.lovetoothpad.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {

}
