/**
 * Stand-in for the UniSDK base (com.netease.ntunisdk.base), the host of channel plug-ins; not the
 * real library. Keeps the props (first filled from the application's meta-data, as UniSDK fills
 * them from its config), the features and the login state. The game's listeners are not in this
 * code, so the results a plug-in reports (loginDone, logoutDone, exitDone, openExitViewFailed,
 * checkOrderDone) are written to android.util.Log with the tag "UniSDK Base".
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
	private static final String TAG = "UniSDK Base";

	protected Context myCtx;
	protected boolean hasInit;

	private final Map<String, String> props = new HashMap<String, String>();
	private final Map<String, Boolean> features = new HashMap<String, Boolean>();
	private final Map<String, String> jfSauth = new HashMap<String, String>();
	private int loginStat = 0;

	public SdkBase(Context ctx) {
		myCtx = ctx;
		loadMetaData();
	}

	@SuppressWarnings("deprecation")
	private void loadMetaData() {
		if (myCtx == null) {
			return;
		}
		try {
			ApplicationInfo info = myCtx.getPackageManager().getApplicationInfo(myCtx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				for (String key : meta.keySet()) {
					props.put(key, String.valueOf(meta.get(key)));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "reading meta-data failed: " + e);
		}
	}

	public abstract void init(OnFinishInitListener listener);

	// ---- props, features, login state

	/** The prop, or "" when it is absent. */
	public String getPropStr(String key) {
		return getPropStr(key, "");
	}

	public String getPropStr(String key, String def) {
		String value = props.get(key);
		return value == null ? def : value;
	}

	public void setPropStr(String key, String value) {
		props.put(key, value);
	}

	public int getPropInt(String key, int def) {
		String value = props.get(key);
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void setFeature(String key, boolean value) {
		features.put(key, value);
	}

	public boolean hasFeature(String key) {
		Boolean value = features.get(key);
		return value != null && value;
	}

	public void setLoginStat(int stat) {
		loginStat = stat;
	}

	public boolean hasLogin() {
		return loginStat != 0;
	}

	/** Forgets the login: UIN, SESSION and the login state. */
	public void resetCommonProp() {
		props.remove("UIN");
		props.remove("SESSION");
		loginStat = 0;
	}

	public void setJFSauth(String key, String value, boolean upload) {
		jfSauth.put(key, value);
		Log.i(TAG, "setJFSauth " + key + "=" + value + " upload=" + upload);
	}

	// ---- results a plug-in reports

	public void loginDone(int code) {
		Log.i(TAG, "loginDone code=" + code);
	}

	public void logoutDone(int code) {
		Log.i(TAG, "logoutDone code=" + code);
	}

	public void exitDone() {
		Log.i(TAG, "exitDone");
	}

	public void openExitViewFailed() {
		Log.i(TAG, "openExitViewFailed");
	}

	public void checkOrderDone(OrderInfo order) {
		if (order == null) {
			Log.i(TAG, "checkOrderDone order=null");
			return;
		}
		Log.i(TAG, "checkOrderDone status=" + order.getOrderStatus() + " reason=" + order.getOrderErrReason()
				+ " orderId=" + order.getOrderId() + " productId=" + order.getProductId());
	}

	// ---- what a plug-in overrides

	public String getChannel() {
		return "";
	}

	public String getSDKVersion() {
		return "";
	}

	protected String getUniSDKVersion() {
		return "";
	}

	public boolean openExitView() {
		openExitViewFailed();
		return false;
	}

	public void exit() {
		Log.i(TAG, "exit");
	}

	public void upLoadUserInfo() {
		Log.i(TAG, "upLoadUserInfo");
	}

	public void checkOrder(OrderInfo order) {
		Log.i(TAG, "checkOrder");
	}

	public void setFloatBtnVisible(boolean visible) {
		Log.i(TAG, "setFloatBtnVisible " + visible);
	}

	public void login() {
		Log.i(TAG, "login");
	}

	public void showConversation() {
		Log.i(TAG, "showConversation");
	}

	public void openManager() {
		Log.i(TAG, "openManager");
	}

	public void logout() {
		Log.i(TAG, "logout");
	}

	public String getLoginSession() {
		return getPropStr("SESSION");
	}

	public String getLoginUid() {
		return getPropStr("UIN");
	}

	// ---- lifecycle hooks the host forwards

	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void sdkOnBackPressed() {
	}

	public void sdkOnConfigurationChanged(Configuration config) {
	}

	public void sdkOnNewIntent(Intent intent) {
	}

	public void sdkOnPause() {
	}

	public void sdkOnRestart() {
	}

	public void sdkOnResume() {
	}

	public void sdkOnStart() {
	}

	public void sdkOnStop() {
	}
}
