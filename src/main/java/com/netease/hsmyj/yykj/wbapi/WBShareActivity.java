/*
 * Declares an activity class in this package that inherits all of its behavior from the share
 * SDK's WBShareResponse.
 */
package com.netease.hsmyj.yykj.wbapi;

import com.netease.ntsharesdk.platform.WBShareResponse;

public class WBShareActivity extends WBShareResponse  {
}
