// Small working replacement for the crash-handler library (com.netease.androidcrashhandler), whose
// crash server cannot be had here. MyCrashCallBack is the hook AndroidCrashHandler calls on a crash,
// after the crash identity is made and before the report is copied from the default entity.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
	void crashCallBack();
}
