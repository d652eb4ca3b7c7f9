// Small working replacement for the crash-handler library (com.netease.androidcrashhandler), whose
// crash server cannot be had here. DeviceInfo gathers device facts from android.os.Build and the
// system (model, brand, OS version, ABI, locale, screen, memory...) as a map, or as one string of
// "key=value" lines. Screen and memory facts need a context: the one startCrashHandle was given or
// the one of the last getDeviceInfoStr call, whichever came last.
package com.netease.androidcrashhandler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceInfo {
	private static final String TAG = "AndroidCrashHandler";
	private static DeviceInfo instance;

	private volatile Context context;

	private DeviceInfo() {
	}

	public static synchronized DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * Keys: model, brand, manufacturer, device, product, hardware, os_version, sdk_int, abi, abis,
	 * cpu_cores, locale, timezone; with a context also package_name, screen_width, screen_height
	 * (pixels), screen_density, density_dpi, total_memory, available_memory (bytes), low_memory.
	 */
	public Map<String, String> getDeviceInfo() {
		Map<String, String> info = new LinkedHashMap<String, String>();
		put(info, "model", Build.MODEL);
		put(info, "brand", Build.BRAND);
		put(info, "manufacturer", Build.MANUFACTURER);
		put(info, "device", Build.DEVICE);
		put(info, "product", Build.PRODUCT);
		put(info, "hardware", Build.HARDWARE);
		put(info, "os_version", Build.VERSION.RELEASE);
		put(info, "sdk_int", String.valueOf(Build.VERSION.SDK_INT));
		String[] abis = Build.SUPPORTED_ABIS;
		put(info, "abi", abis != null && abis.length > 0 ? abis[0] : "");
		put(info, "abis", abis != null ? String.join(",", abis) : "");
		put(info, "cpu_cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
		put(info, "locale", Locale.getDefault().toString());
		put(info, "timezone", TimeZone.getDefault().getID());

		Context ctx = context;
		if (ctx != null) {
			put(info, "package_name", ctx.getPackageName());
			try {
				DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
				put(info, "screen_width", String.valueOf(dm.widthPixels));
				put(info, "screen_height", String.valueOf(dm.heightPixels));
				put(info, "screen_density", String.valueOf(dm.density));
				put(info, "density_dpi", String.valueOf(dm.densityDpi));
			} catch (Exception e) {
				Log.w(TAG, "no display metrics", e);
			}
			try {
				ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					am.getMemoryInfo(mi);
					put(info, "total_memory", String.valueOf(mi.totalMem));
					put(info, "available_memory", String.valueOf(mi.availMem));
					put(info, "low_memory", String.valueOf(mi.lowMemory));
				}
			} catch (Exception e) {
				Log.w(TAG, "no memory info", e);
			}
		}
		return info;
	}

	/** Remembers ctx (when not null) and returns getDeviceInfo() as "key=value" lines joined by "\n". */
	public String getDeviceInfoStr(Context ctx) {
		if (ctx != null) {
			context = ctx;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : getDeviceInfo().entrySet()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	private static void put(Map<String, String> info, String key, String value) {
		info.put(key, value == null ? "" : value);
	}
}
