/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. The SDK's logger: android.util.Log with the tag "NSdk".
 */
package com.yongyong.nsdk.tool;

import android.util.Log;

public class Logger {
	private static final String TAG = "NSdk";
	private static final Logger INSTANCE = new Logger();

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public void debug(String msg, Throwable t) {
		Log.d(TAG, String.valueOf(msg), t);
	}

	public void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public void warn(String msg, Throwable t) {
		Log.w(TAG, String.valueOf(msg), t);
	}

	public void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
