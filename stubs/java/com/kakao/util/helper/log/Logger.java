// Stand-in for the Kakao SDK: its logger, writing to the Android log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
	public static void e(Throwable t) {
		Log.e("Kakao", t.toString(), t);
	}
}
