/*
 * Reports whether the device has a usable network by asking ConnectivityManager about Wi-Fi,
 * mobile and WiMAX in turn. Each check returns false for a null context, and also when the lookup
 * throws, for example when getNetworkInfo returns null for a network type the device lacks.
 * isConnect combines the three checks.
 */
package com.cydetra.snsemo.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectInternet {
	
	public static boolean isWifiOn(Context context) {
		// Stays false unless the lookup below succeeds and reports the network as connected or
		// connecting.
		boolean returnVal = false;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // WiFi
			try {
		        // Connecting counts as on, so a link that is still being set up already passes.
		        returnVal = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			} catch(Exception ex) {
				
			}
		}
		return returnVal;
	}
	
	public static boolean is3GOn(Context context) {
		boolean returnVal = false;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // mobile 3G
			try {
		        returnVal = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			} catch(Exception ex) {
				
			}
		}
		return returnVal;
	}
	
	public static boolean isWIBROOn(Context context) {
		boolean returnVal = false;
		if (context != null) {
		    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // mobile WiBro
		    try {
		    	// Only a NullPointerException is caught here, which covers a null NetworkInfo on
		    	// devices without WiMAX.
		    	returnVal = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnectedOrConnecting();
		    } catch(NullPointerException ex) {
		    	
		    } 
		}
		return returnVal;
	}
	
	/**
	 * internet signal 이 있는지 판단.
	 * WIFI, 3G, WIBRO 여러가지 경우를 판단.
	 * 하나라도 가능한게 있으면 true
	 */
	public static boolean isConnect(Context context) {
		// Checks are short-circuited in the order mobile, Wi-Fi, WiMAX, so the first one that is
		// on ends the checks.
		if(is3GOn(context) || isWifiOn(context) || isWIBROOn(context))
			return true;
		return false;
	}
}
