/*
 * Declares an activity class in this package that inherits all of its behavior from the share
 * SDK's YXEntry.
 */
package com.netease.hsmyj.yykj.yxapi;

import com.netease.ntsharesdk.platform.YXEntry;

public class YXEntryActivity extends YXEntry {
}
