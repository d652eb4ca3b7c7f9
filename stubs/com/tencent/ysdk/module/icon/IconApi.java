/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * The floating icon: nothing is drawn, the calls are logged (tag "YSDK").
 */
package com.tencent.ysdk.module.icon;

import android.util.Log;

public class IconApi {
	private static final IconApi INSTANCE = new IconApi();

	public static IconApi getInstance() {
		return INSTANCE;
	}

	public void loadIcon() {
		Log.i("YSDK", "IconApi loadIcon");
	}

	public void hideIcon() {
		Log.i("YSDK", "IconApi hideIcon");
	}
}
