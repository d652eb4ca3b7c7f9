/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * The sign-in platforms, 1 and 2 as getLoginRecord reports them.
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
	QQ(1), WX(2);

	private final int value;

	ePlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}
}
