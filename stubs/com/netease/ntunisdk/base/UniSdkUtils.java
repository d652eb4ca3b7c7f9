/**
 * Stand-in for the UniSDK base (com.netease.ntunisdk.base), the host of channel plug-ins; not the
 * real library. Logging through android.util.Log and the application's label.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

public class UniSdkUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** The application's label, or null when it cannot be read. */
	public static String getAppName(Context ctx) {
		try {
			CharSequence label = ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo());
			return label == null ? null : label.toString();
		} catch (Exception e) {
			Log.e("UniSDK Utils", "getAppName failed: " + e);
			return null;
		}
	}
}
