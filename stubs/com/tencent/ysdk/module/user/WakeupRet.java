/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * A wake-up by another app: flag tells what to do with the login.
 */
package com.tencent.ysdk.module.user;

public class WakeupRet {
	public int flag;
	public String msg = "";
}
