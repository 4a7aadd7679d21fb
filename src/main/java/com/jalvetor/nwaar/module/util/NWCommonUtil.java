/*
 * Two small helpers: one string conversion and one platform check.
 */
package com.jalvetor.nwaar.module.util;

public class NWCommonUtil {

	public static String str2Ascii(String str){	
		char[] cc = str.toCharArray();
		int len = cc.length;
		
		String rtn_str = "";
		for(int i=0; i<len; i++){
			// Appends each char's decimal code with no separator, so "AB" gives "6566" and codes
			// of different lengths run together.
			rtn_str += (int)cc[i];
		}
		return rtn_str;
	}

	public static boolean isLollipopUpVersion(){
		// Returns true whatever the device's API level.
		return true;
	}

}
