/*
 * Mutable holder of an x, y coordinate pair and a city name.
 */
package com.jalbelor.lovetoothpad.bean;

public class AYPosition {
	public double x;
	public double y;
	public String city;
}
