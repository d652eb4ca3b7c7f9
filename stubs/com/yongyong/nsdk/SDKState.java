/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. The state a plug-in reports with its callbacks.
 */
package com.yongyong.nsdk;

public enum SDKState {
	Default, Initing, Inited, Login, Logined
}
