/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. The game's app id and key, given to NSdk.init.
 */
package com.yongyong.nsdk.bean;

public class NSAppInfo {
	public String appId;
	public String appKey;
}
