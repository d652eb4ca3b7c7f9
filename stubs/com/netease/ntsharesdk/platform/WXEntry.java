// Small replacement for the share library (com.netease.ntsharesdk); the platform apps are not here.
// WXEntry stands for the Weixin app's answer (see PlatformEntry).
package com.netease.ntsharesdk.platform;

public class WXEntry extends PlatformEntry {
	public WXEntry() {
		super("Weixin");
	}
}
