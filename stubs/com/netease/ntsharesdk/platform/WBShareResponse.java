// Small replacement for the share library (com.netease.ntsharesdk); the platform apps are not here.
// WBShareResponse stands for the Weibo app's answer (see PlatformEntry).
package com.netease.ntsharesdk.platform;

public class WBShareResponse extends PlatformEntry {
	public WBShareResponse() {
		super("Weibo");
	}
}
