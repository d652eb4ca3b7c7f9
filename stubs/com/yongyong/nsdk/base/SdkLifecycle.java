/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. A plug-in that implements this receives the activity
 * lifecycle.
 */
package com.yongyong.nsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface SdkLifecycle {
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onBackPressed(Activity activity);

	void onConfigurationChanged(Activity activity, Configuration configure);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStart(Activity activity);

	void onStop(Activity activity);
}
