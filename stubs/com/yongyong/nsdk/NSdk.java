/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. init loads the plug-in class named by the application
 * meta-data "NSDK_PLUGIN" and gives it the whole meta-data as its params; init, login, pay,
 * accountSwitch, platform and the lifecycle go to the plug-in, and the plug-in's answers
 * (onInitCallback, onLoginCallback, onPayCallback, onAccountSwitchCallBack) reach the listener the
 * caller gave. There is no exit UI here: exit answers 50. The channel is the meta-data
 * "NSDK_CHANNEL" (name@id).
 */
package com.yongyong.nsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.yongyong.nsdk.base.BaseSdk;
import com.yongyong.nsdk.base.SdkLifecycle;
import com.yongyong.nsdk.bean.NSAppInfo;
import com.yongyong.nsdk.bean.NSLoginResult;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.bean.NSRoleInfo;
import com.yongyong.nsdk.exception.NSdkException;
import com.yongyong.nsdk.tool.Logger;
import com.yongyong.nsdk.tool.NSdkTools;

import java.util.Map;

public class NSdk {
	private static final String SDK_VERSION = "1.0.0";
	private static final int INIT_FAILED = 11;
	private static final int LOGIN_FAILED = 21;
	private static final int PAY_FAILED = 31;
	private static final int EXIT_CONFIRMED = 50;

	private static final NSdk INSTANCE = new NSdk();

	private final Logger log = Logger.getInstance();
	private Context appContext;
	private BaseSdk plugin;
	private SDKState state = SDKState.Default;
	private NSdkListener<String> initListener;
	private NSdkListener<NSLoginResult> loginListener;
	private NSdkListener<String> payListener;
	private NSdkListener<String> accountSwitchListener;

	public static NSdk getInstance() {
		return INSTANCE;
	}

	/** The plug-in loaded by the last init, null before; for tests. */
	public BaseSdk getPlugin() {
		return plugin;
	}

	public void init(Activity activity, NSAppInfo appInfo, NSdkListener<String> listener) {
		C.appinfo = appInfo;
		initListener = listener;
		appContext = activity.getApplicationContext();
		state = SDKState.Default;
		plugin = null;
		Map<String, String> params = NSdkTools.getMetaData(activity);
		String pluginName = params.get("NSDK_PLUGIN");
		BaseSdk loaded;
		try {
			loaded = (BaseSdk) Class.forName(pluginName).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			log.error("NSdk init: plug-in " + pluginName + " not loaded: " + e);
			onInitCallback(INIT_FAILED, "plug-in not loaded: " + pluginName, SDKState.Default);
			return;
		}
		loaded.nsdk = this;
		loaded.log = log;
		loaded.state = SDKState.Default;
		plugin = loaded;
		log.info("NSdk init: plug-in " + pluginName);
		loaded.init(activity, params);
	}

	public void onInitCallback(int code, String msg, SDKState state) {
		this.state = state;
		log.info("NSdk onInitCallback code=" + code + " msg=" + msg);
		if (initListener != null) {
			initListener.callback(code, msg);
		}
	}

	public void login(Activity activity, NSdkListener<NSLoginResult> listener) {
		loginListener = listener;
		if (plugin == null) {
			onLoginCallback(LOGIN_FAILED, new NSLoginResult("", "", "not initialized", false), state);
			return;
		}
		plugin.login(activity);
	}

	public void onLoginCallback(int code, NSLoginResult result, SDKState state) {
		this.state = state;
		log.info("NSdk onLoginCallback code=" + code);
		if (loginListener != null) {
			loginListener.callback(code, result);
		}
	}

	public void pay(Activity activity, NSPayInfo payInfo, NSdkListener<String> listener) {
		payListener = listener;
		if (plugin == null) {
			onPayCallback(PAY_FAILED, "not initialized");
			return;
		}
		plugin.pay(activity, payInfo);
	}

	public void onPayCallback(int code, String msg) {
		log.info("NSdk onPayCallback code=" + code + " msg=" + msg);
		if (payListener != null) {
			payListener.callback(code, msg);
		}
	}

	public void setAccountSwitchListener(NSdkListener<String> listener) {
		accountSwitchListener = listener;
	}

	public void accountSwitch(Activity activity) {
		if (plugin != null) {
			plugin.accountSwitch(activity);
		}
	}

	public void onAccountSwitchCallBack(int code, String msg) {
		log.info("NSdk onAccountSwitchCallBack code=" + code + " msg=" + msg);
		if (accountSwitchListener != null) {
			accountSwitchListener.callback(code, msg);
		}
	}

	public void platform(Activity activity) {
		if (plugin != null) {
			plugin.platform(activity);
		}
	}

	/** No exit UI here: the exit is confirmed at once with code 50. */
	public void exit(Activity activity, NSdkListener<Void> listener) throws NSdkException {
		if (listener == null) {
			throw new NSdkException("exit listener is null");
		}
		log.info("NSdk exit: confirmed");
		listener.callback(EXIT_CONFIRMED, null);
	}

	public void submitGameInfo(Activity activity, NSRoleInfo role) {
		if (role == null) {
			log.info("NSdk submitGameInfo role=null");
			return;
		}
		log.info("NSdk submitGameInfo dataType=" + role.dataType + " roleId=" + role.roleId + " uid=" + role.uid
				+ " roleName=" + role.roleName + " roleLevel=" + role.roleLevel + " zoneId=" + role.zoneId);
	}

	public void showToolBar(Activity activity) {
		log.info("NSdk showToolBar");
	}

	public void hideToolBar(Activity activity) {
		log.info("NSdk hideToolBar");
	}

	/** The meta-data "NSDK_CHANNEL" (name@id), "" before init or when absent. */
	public String getChannel() {
		if (appContext == null) {
			return "";
		}
		String channel = NSdkTools.getMetaData(appContext, "NSDK_CHANNEL");
		return channel == null ? "" : channel;
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}

	// ---- lifecycle, forwarded to a plug-in that implements SdkLifecycle

	private SdkLifecycle lifecycle() {
		return plugin instanceof SdkLifecycle ? (SdkLifecycle) plugin : null;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onBackPressed(Activity activity) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onBackPressed(activity);
		}
	}

	public void onConfigurationChanged(Activity activity, Configuration config) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onConfigurationChanged(activity, config);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onNewIntent(activity, intent);
		}
	}

	public void onPause(Activity activity) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onPause(activity);
		}
	}

	public void onRestart(Activity activity) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onRestart(activity);
		}
	}

	public void onResume(Activity activity) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onResume(activity);
		}
	}

	public void onStart(Activity activity) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onStart(activity);
		}
	}

	public void onStop(Activity activity) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		SdkLifecycle l = lifecycle();
		if (l != null) {
			l.onDestroy(activity);
		}
	}
}
