// Small replacement for the share library (com.netease.ntsharesdk); the platform apps are not here.
// ShareMgr plays the platform app's return: for Weixin, Yixin and Weibo it keeps the share pending
// and starts this app's entry activity (<package>.wxapi.WXEntryActivity, .yxapi.YXEntryActivity,
// .wbapi.WBShareActivity), which ends it; QQ ends at once with 0, any other platform with 1.
// The activities are started from the running application, as the platform app would call back.
package com.netease.ntsharesdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShareMgr {
	private static final String TAG = "ShareMgr";
	private static ShareMgr inst;

	private OnShareEndListener listener;
	private String pendingPlat;
	private ShareArgs pendingArgs;

	public static synchronized ShareMgr getInst() {
		if (inst == null) {
			inst = new ShareMgr();
		}
		return inst;
	}

	public synchronized void setShareEndListener(OnShareEndListener l) {
		listener = l;
	}

	public void share(ShareArgs args, String platName) {
		if ("QQ".equals(platName)) {
			finish(platName, 0, args, null);
			return;
		}
		String activity = entryActivity(platName);
		if (activity == null) {
			finish(platName, 1, args, "unsupported platform: " + platName);
			return;
		}
		synchronized (this) {
			pendingPlat = platName;
			pendingArgs = args;
		}
		try {
			Context ctx = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			String pkg = ctx.getPackageName();
			Intent intent = new Intent().setClassName(pkg, pkg + activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch (Exception e) {
			endShare(platName, 1, "cannot start " + activity + ": " + e);
		}
	}

	// Called by the entry activities: ends the pending share of platform, if there is one.
	public void endShare(String platform, int errCode, String failMsg) {
		String plat;
		ShareArgs args;
		synchronized (this) {
			if (pendingPlat == null || !pendingPlat.equals(platform)) {
				Log.d(TAG, "no pending share for " + platform);
				return;
			}
			plat = pendingPlat;
			args = pendingArgs;
			pendingPlat = null;
			pendingArgs = null;
		}
		finish(plat, errCode, args, failMsg);
	}

	private void finish(String platName, int errCode, ShareArgs args, String failMsg) {
		if (failMsg != null) {
			Log.w(TAG, platName + ": " + failMsg);
			if (args != null) {
				args.setFailMsg(failMsg);
			}
		}
		OnShareEndListener l;
		synchronized (this) {
			l = listener;
		}
		if (l != null) {
			l.onShareEnd(platName, errCode, args);
		}
	}

	private static String entryActivity(String platName) {
		if ("Weixin".equals(platName)) {
			return ".wxapi.WXEntryActivity";
		}
		if ("Yixin".equals(platName)) {
			return ".yxapi.YXEntryActivity";
		}
		if ("Weibo".equals(platName)) {
			return ".wbapi.WBShareActivity";
		}
		return null;
	}
}
