// Small working replacement for the push library (com.netease.pushclient / com.netease.push.utils),
// whose server cannot be had here. PushManager: init keeps the application context and, on Android 13+,
// asks for the notification permission before reporting; startService gives the device a random id on
// first start (kept in SharedPreferences) and tells the app's receiver by broadcast.
package com.netease.pushclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.netease.push.utils.PushConstants;

import java.util.UUID;

public class PushManager {
	private static final String TAG = "PushManager";
	static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
	/** Request code of the notification-permission request made by init. */
	public static final int REQUEST_CODE_NOTIFICATION = 7301;

	public interface PushManagerCallback {
		void onInitSuccess();

		void onInitFailed(String error);
	}

	private static Context sContext;
	private static PushManagerCallback sPending;

	static synchronized Context getContext() {
		return sContext;
	}

	public static void init(Activity activity, PushManagerCallback callback) {
		if (activity == null) {
			if (callback != null) {
				callback.onInitFailed("no activity");
			}
			return;
		}
		synchronized (PushManager.class) {
			sContext = activity.getApplicationContext();
		}
		if (Build.VERSION.SDK_INT >= 33
				&& activity.checkSelfPermission(POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			synchronized (PushManager.class) {
				sPending = callback;
			}
			Log.d(TAG, "requesting " + POST_NOTIFICATIONS);
			activity.requestPermissions(new String[] { POST_NOTIFICATIONS }, REQUEST_CODE_NOTIFICATION);
			return;
		}
		if (callback != null) {
			callback.onInitSuccess();
		}
	}

	/** Answers a pending init with the permission result; other request codes are ignored. */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
		if (requestCode != REQUEST_CODE_NOTIFICATION) {
			return;
		}
		PushManagerCallback callback;
		synchronized (PushManager.class) {
			callback = sPending;
			sPending = null;
		}
		if (callback == null) {
			return;
		}
		boolean granted = false;
		for (int i = 0; permissions != null && grants != null && i < permissions.length && i < grants.length; i++) {
			if (POST_NOTIFICATIONS.equals(permissions[i])) {
				granted = grants[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		if (granted) {
			callback.onInitSuccess();
		} else {
			callback.onInitFailed("notification permission denied");
		}
	}

	public static void startService() {
		Context ctx = getContext();
		if (ctx == null) {
			Log.e(TAG, "startService before init");
			return;
		}
		SharedPreferences prefs = ctx.getSharedPreferences(PushConstants.PREFS_NAME, Context.MODE_PRIVATE);
		if (!prefs.getString(PushConstants.PREF_DEVID, "").isEmpty()) {
			return;
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		prefs.edit().putString(PushConstants.PREF_DEVID, id).commit();
		Log.d(TAG, "new devid " + id);
		Intent intent = new Intent(PushConstants.ACTION_NEW_DEVID);
		intent.setPackage(ctx.getPackageName());
		intent.putExtra(PushConstants.EXTRA_DEVID, id);
		ctx.sendBroadcast(intent);
	}

	/** The stored device id; "" before the first start. */
	public static String getDevId() {
		Context ctx = getContext();
		if (ctx == null) {
			return "";
		}
		return ctx.getSharedPreferences(PushConstants.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(PushConstants.PREF_DEVID, "");
	}
}
