/*
 * Holds app-wide flags and constants, two enums whose ordinals travel as decimal strings, and
 * regex checks for phone numbers and email addresses.
 */
package com.jalbelor.lovetoothpad.utile;

import android.app.Activity;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constans {
	public static boolean isUseTabHost = true;
	public static final int ADULT = 342134;
	public static final int CHILD = 3458843;

	public static enum ThirdLoginType {
        none,qq, weixin, sina;
        
        /**
         * Matches the ordinal's decimal string, e.g. "2" gives weixin; an unknown string or null
         * gives null. Reordering the constants changes which string maps to which value.
         */
        public static ThirdLoginType getByOrdinal(String ordinal) {
			for(ThirdLoginType t:values()) {
				if(String.valueOf(t.ordinal()).equals(ordinal)) {
					return t;
				}
			}
			return null;
		}
	    
	    public String ordinalStr() {
	    	return String.valueOf(this.ordinal());
	    }
    }
	
	public static enum RegisterType {
		auto,third,normal;
		public static RegisterType getByOrdinal(String ordinal) {
			for(RegisterType t:values()) {
				if(String.valueOf(t.ordinal()).equals(ordinal)) {
					return t;
				}
			}
			return null;
		}
	    
	    public String ordinalStr() {
	    	return String.valueOf(this.ordinal());
	    }
	}
	
    public static enum MedalType {
        aiya, bass
    }

    public static void showMedal(Activity activity, int docmedal, MedalType type) {
    }

    public static void showMedal(Context context, int docmedal, MedalType type) {
    }

    /** 是不是手机号码，true：是 */
    public static boolean isCellphone(String str) {
        // matches() needs the whole string to fit, so only 11-digit strings starting with 1 pass.
        Pattern pattern = Pattern.compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isEmail(String str){    
        // Needs word characters before "@", optionally joined by -, + or ., and a domain that
        // contains at least one dot.
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";    
        
        Pattern pattern = Pattern.compile(regex);
        
        Matcher mc = pattern.matcher(str);
    
        return mc.matches();   
    }
}
