/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Extension answers (VIP info); the game's receiver is not
 * in this code, so they are logged with the tag "NSdkExt".
 */
package com.yongyong.nsdk;

import android.util.Log;

public class NSdkExt {
	private static final NSdkExt INSTANCE = new NSdkExt();

	public static NSdkExt getInstance() {
		return INSTANCE;
	}

	public void getVipInfoCallBack(int code, String msg) {
		Log.i("NSdkExt", "getVipInfoCallBack code=" + code + " msg=" + msg);
	}
}
