/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * One login record in memory: login(platform) signs a local player in on that platform (new random
 * open id and tokens) and tells the UserListener on the main thread. recharge answers "not paid"
 * (ret 0, payState 1) on the main thread unless a test set another answer with setRechargeAnswer.
 * The intent, lifecycle and listener calls are logged with the tag "YSDK".
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
	private static final String TAG = "YSDK";
	private static final int FLAG_TOKEN_INVALID = 3100;

	private static UserListener userListener;
	private static BuglyListener buglyListener;
	private static UserLoginRet record;
	private static PayRet rechargeAnswer;

	private static void postToMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String randomHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- listeners, intent, lifecycle

	public static void setUserListener(UserListener listener) {
		Log.i(TAG, "setUserListener");
		userListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
		Log.i(TAG, "setBuglyListener");
		buglyListener = listener;
	}

	public static void handleIntent(Intent intent) {
		Log.i(TAG, "handleIntent " + intent);
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}

	// ---- sign-in

	/** Signs a local player in on that platform and reports OnLoginNotify (flag 0) on the main thread. */
	public static void login(ePlatform platform) {
		Log.i(TAG, "login " + platform);
		if (platform == null) {
			return;
		}
		// Unlike YSDK, which hands sign-in to the QQ or WeChat app and reports OnLoginNotify only
		// after the player has authorized there, this stub builds the record at once from random
		// ids, with no app switch and no network.
		UserLoginRet r = new UserLoginRet();
		r.ret = 0;
		r.flag = 0;
		r.platform = platform.val();
		r.open_id = randomHex().toUpperCase();
		r.pf = "local-" + platform.val() + "-android";
		r.pf_key = randomHex();
		r.setAccessToken(randomHex());
		r.setPayToken(randomHex());
		record = r;
		final UserLoginRet notice = new UserLoginRet();
		getLoginRecord(notice);
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (userListener != null) {
					userListener.OnLoginNotify(notice);
				} else {
					Log.i(TAG, "OnLoginNotify: no user listener");
				}
			}
		});
	}

	/**
	 * Copies the login record into ret and returns its platform; with no login, ret gets ret 1 and
	 * flag 3100 and the answer is 0.
	 */
	public static int getLoginRecord(UserLoginRet ret) {
		UserLoginRet r = record;
		if (ret != null) {
			if (r == null) {
				ret.ret = 1;
				ret.flag = FLAG_TOKEN_INVALID;
				ret.msg = "no login record";
				ret.platform = 0;
				ret.open_id = "";
				ret.pf = "";
				ret.pf_key = "";
				ret.setAccessToken("");
				ret.setPayToken("");
			} else {
				ret.ret = 0;
				ret.flag = 0;
				ret.msg = "";
				ret.platform = r.platform;
				ret.open_id = r.open_id;
				ret.pf = r.pf;
				ret.pf_key = r.pf_key;
				ret.setAccessToken(r.getAccessToken());
				ret.setPayToken(r.getPayToken());
			}
		}
		return r == null ? 0 : r.platform;
	}

	public static void logout() {
		Log.i(TAG, "logout");
		record = null;
	}

	public static String getPf() {
		UserLoginRet r = record;
		return r == null ? "" : r.pf;
	}

	public static String getPfKey() {
		UserLoginRet r = record;
		return r == null ? "" : r.pf_key;
	}

	/** true: take the launching app's account, which never exists here; false: keep the local login. */
	public static boolean switchUser(boolean useLaunchUser) {
		boolean answer = !useLaunchUser && record != null;
		Log.i(TAG, "switchUser " + useLaunchUser + " -> " + answer);
		return answer;
	}

	// ---- payment

	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
			String ysdkExtInfo, final PayListener listener) {
		Log.i(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " isCanChange=" + isCanChange);
		// YSDK opens its payment page and answers only after the player acts there; this stub
		// shows no page and posts the fixed or test-set answer straight away.
		PayRet set = copy(rechargeAnswer);
		if (set == null) {
			set = new PayRet();
			set.ret = 0;
			set.payState = 1;
		}
		final PayRet answer = set;
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnPayNotify(answer);
				}
			}
		});
	}

	/**
	 * Test hook: the answer (copied) for the next recharges; null restores the default "not paid"
	 * answer (ret 0, payState 1).
	 */
	public static void setRechargeAnswer(PayRet answer) {
		rechargeAnswer = copy(answer);
	}

	private static PayRet copy(PayRet from) {
		if (from == null) {
			return null;
		}
		PayRet to = new PayRet();
		to.ret = from.ret;
		to.flag = from.flag;
		to.msg = from.msg;
		to.payState = from.payState;
		return to;
	}
}
