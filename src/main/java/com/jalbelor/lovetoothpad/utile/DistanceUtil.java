/*
 * Turns a distance in metres, given as a string, into a short padded label.
 */
package com.jalbelor.lovetoothpad.utile;

public class DistanceUtil {
	public String getDistance(String dis) {
	// Null or values up to 0 give ""; 1 to 999 give "  999 m"; 1500 gives "  1.5 km". A
	// non-numeric string throws NumberFormatException.
	int distance=(dis==null?-1:Integer.parseInt(dis));
	   String strDistance = "";
	   if(distance > 0 && distance < 1000){
	    strDistance = "  " + distance + " m";
	   }else if(distance >= 1000){
	    String strb = String.format("%.1f",distance/1000.0);
	    strDistance = "  " + strb + " km";
	   }
	   return strDistance;
	}
}
