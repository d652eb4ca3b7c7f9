/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Extra services a plug-in may offer.
 */
package com.yongyong.nsdk.base;

import android.app.Activity;

public interface NSExtComponent {
	String getCurrentAppId();

	void vipinfo(Activity activity, String vipObj);
}
