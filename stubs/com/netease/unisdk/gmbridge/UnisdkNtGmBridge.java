/**
 * Stand-in for the in-game customer-service bridge (com.netease.unisdk.gmbridge); not the real
 * library. The service page is not here: the calls the game makes are only logged.
 */
package com.netease.unisdk.gmbridge;

import android.content.Intent;
import android.util.Log;

public class UnisdkNtGmBridge {
	private static final String TAG = "UniSDK GmBridge";

	public static void ntOnActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "ntOnActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}

	public static void ntOnPause() {
		Log.i(TAG, "ntOnPause");
	}
}
