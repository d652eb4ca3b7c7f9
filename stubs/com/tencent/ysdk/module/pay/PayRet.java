/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * A recharge result: ret 0 means payState tells the outcome (0 paid, 1 not paid, 2 error, -1
 * unknown); otherwise flag tells the error.
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int ret;
	public int flag;
	public String msg = "";
	public int payState;

	@Override
	public String toString() {
		return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", msg=" + msg + "}";
	}
}
