/*
 * Stores and reads string values in one private SharedPreferences file through static helpers that
 * share a single lazily created instance.
 */
package com.cydetra.snsemo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CPrefManager {
	public static final String PREFS_STRING = "com.cydetra.snsemo";
	public static final String PREFS_ACCESS = "accessibility";
	public static final String PREFS_SCREEN_ONOFF = "screenon";
	public static final String PREFS_ISFLOATING = "floating";

	private static SharedPreferences mMyPreferences = null;
	
	/**
	 * The first context passed creates the cached instance; later calls reuse it whatever context
	 * they pass.
	 */
	public static SharedPreferences getPreferences(Context ctx){
		if(mMyPreferences == null ){
			mMyPreferences = 
			ctx.getSharedPreferences(PREFS_STRING, Context.MODE_PRIVATE);
		}		
		return mMyPreferences;
	}	
	
	public static void removeAll(Context ctx){		
		getPreferences(ctx);
		// commit writes synchronously, so this blocks until the file is cleared.
		mMyPreferences.edit().clear().commit();		
	}	
	
	public static String getPrefString(Context ctx, final String pref) {
		getPreferences(ctx);
		// A missing key yields an empty string, never null.
		return mMyPreferences.getString(pref, "");		
	}

	public static boolean setPrefStringAndCommit(Context ctx, final String pref, final String value) {
		getPreferences(ctx);
		// Returns commit's result: true only if the value was written to storage.
		return mMyPreferences.edit().putString(pref, value).commit();		
	}
}
