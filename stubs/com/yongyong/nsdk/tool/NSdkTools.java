/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Reads the application's meta-data.
 */
package com.yongyong.nsdk.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NSdkTools {

	/** The meta-data value as a String (numbers come back as their text), null when absent. */
	@SuppressWarnings("deprecation")
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null || !meta.containsKey(key)) {
				return null;
			}
			Object value = meta.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.getInstance().warn("meta-data " + key + " not readable", e);
			return null;
		}
	}
}
