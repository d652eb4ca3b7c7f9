/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. The base of a plug-in: NSdk fills nsdk, log and state when
 * it loads the plug-in, then calls its init with the application's meta-data.
 */
package com.yongyong.nsdk.base;

import android.app.Activity;

import com.yongyong.nsdk.NSdk;
import com.yongyong.nsdk.SDKState;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.tool.Logger;

import java.util.Map;

public abstract class BaseSdk {
	public NSdk nsdk;
	public Logger log;
	public SDKState state;
	protected NSExtComponent extComponent;

	public abstract void init(Activity activity, Map<String, String> params);

	public abstract void login(Activity activity);

	public abstract void platform(Activity activity);

	public abstract void logout(Activity activity);

	public abstract void pay(Activity activity, NSPayInfo payinfo);

	public abstract void accountSwitch(Activity activity);

	protected abstract void startPay(Activity activity, NSPayInfo payinfo, String extra1, String extra2);

	public NSExtComponent getNSExtComponent() {
		return extComponent;
	}
}
