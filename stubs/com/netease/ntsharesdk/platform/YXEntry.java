// Small replacement for the share library (com.netease.ntsharesdk); the platform apps are not here.
// YXEntry stands for the Yixin app's answer (see PlatformEntry).
package com.netease.ntsharesdk.platform;

public class YXEntry extends PlatformEntry {
	public YXEntry() {
		super("Yixin");
	}
}
