/**
 * Stand-in for the UniSDK base (com.netease.ntunisdk.base), the host of channel plug-ins; not the
 * real library. Told when a channel plug-in has finished its init: 0 success, other codes failure.
 */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
	void finishInit(int code);
}
