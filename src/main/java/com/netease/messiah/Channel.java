/*
 * Wraps one SdkYykj built for the given activity and relays each activity callback to the SDK's
 * matching sdkOn method, one call each. The owning activity calls initialize once to start the
 * SDK, then forwards its callbacks as they arrive. Window focus changes and state saving are only
 * logged under the 'Messiah Channel' tag.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.SdkYykj;
import com.netease.ntunisdk.base.OnFinishInitListener;

/**
 * Creates the channel SDK and forwards the activity lifecycle to its sdkOn... hooks.
 */
public class Channel {
	private static final String TAG = "Messiah Channel";

	private Activity m_activity;
	private SdkYykj m_sdk;

	public Channel(Activity act) {
		m_activity = act;
		// The SDK object is created here rather than in initialize, so lifecycle calls that come
		// before initialize still reach an existing object.
		m_sdk = new SdkYykj(act);
	}

	public void initialize() {
		m_sdk.init(new OnFinishInitListener() {
			@Override
			public void finishInit(int code) {
				// The finish code is only logged; nothing waits on it, so callers get no signal
				// that SDK start-up has ended.
				Log.d(TAG, "finishInit " + code);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_sdk.sdkOnActivityResult(requestCode, resultCode, data);
	}

	public void onRestart() {
		m_sdk.sdkOnRestart();
	}

	public void onStart() {
		m_sdk.sdkOnStart();
	}

	public void onResume() {
		m_sdk.sdkOnResume();
	}

	public void OnPause() {
		m_sdk.sdkOnPause();
	}

	public void onStop() {
		m_sdk.sdkOnStop();
	}

	public void onBackPressed() {
		m_sdk.sdkOnBackPressed();
	}

	public void onNewIntent(Intent intent) {
		m_sdk.sdkOnNewIntent(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		m_sdk.sdkOnConfigurationChanged(newConfig);
	}

	// The channel SDK has no hooks for these two.
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged " + hasFocus);
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
	}
}
