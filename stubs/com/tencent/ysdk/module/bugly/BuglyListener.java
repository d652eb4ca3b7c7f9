/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * Asked for extra data when a crash is reported (no crash reporting here).
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
	String OnCrashExtMessageNotify();

	byte[] OnCrashExtDataNotify();
}
