/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Reads the application's meta-data.
 */
package com.yongyong.nsdk.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class NSdkTools {

	/** The meta-data value as a String (numbers come back as their text), null when absent. */
	public static String getMetaData(Context context, String key) {
		return getMetaData(context).get(key);
	}

	/** All meta-data, each value as a String. */
	@SuppressWarnings("deprecation")
	public static Map<String, String> getMetaData(Context context) {
		Map<String, String> values = new HashMap<String, String>();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				for (String key : meta.keySet()) {
					values.put(key, String.valueOf(meta.get(key)));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.getInstance().warn("meta-data not readable", e);
		}
		return values;
	}
}
