/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * The immersive icon's features (community page...): nothing opens, the call is logged (tag
 * "YSDK").
 */
package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

public class ImmersiveIconApi {
	private static final ImmersiveIconApi INSTANCE = new ImmersiveIconApi();

	public static ImmersiveIconApi getInstance() {
		return INSTANCE;
	}

	public void performFeature(String feature) {
		Log.i("YSDK", "ImmersiveIconApi performFeature " + feature);
	}
}
