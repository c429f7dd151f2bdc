/*
 * Shows the given text in a short-duration toast on the given context.
 */
package com.cydetra.snsemo.util;

import android.content.Context;
import android.widget.Toast;

public class CToast {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
