// Small replacement for the share library (com.netease.ntsharesdk); the platform apps are not here.
// Told by ShareMgr when a share ends: the platform name exactly as given to share, the code (0 is
// success) and the share's arguments, whose fail message explains a failure.
package com.netease.ntsharesdk;

public interface OnShareEndListener {
	void onShareEnd(String platName, int errCode, ShareArgs args);
}
