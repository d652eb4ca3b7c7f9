/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Shared values: the app info given to init and the pay and
 * VIP server addresses, which come from the system property "nsdk.server" (loopback by default).
 */
package com.yongyong.nsdk;

import com.yongyong.nsdk.bean.NSAppInfo;

public class C {
	public static NSAppInfo appinfo;

	public static String getNSPayServer() {
		return System.getProperty("nsdk.server", "http://127.0.0.1:8765");
	}

	public static String getVipInfoUrl() {
		return getNSPayServer() + "/ysdk/vipinfo";
	}
}
