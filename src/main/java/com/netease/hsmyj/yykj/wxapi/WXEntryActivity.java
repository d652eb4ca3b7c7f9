/*
 * Declares an activity class in this package that inherits all of its behavior from the share
 * SDK's WXEntry.
 */
package com.netease.hsmyj.yykj.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

public class WXEntryActivity extends WXEntry {
}
