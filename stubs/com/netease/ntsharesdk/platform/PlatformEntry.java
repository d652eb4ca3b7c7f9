// Small replacement for the share library (com.netease.ntsharesdk); the platform apps are not here.
// PlatformEntry stands for a platform app's answer: it ends the pending share of its platform with
// code 0, or the int extra "errCode" (and optional String extra "failMsg") of its intent, then
// finishes.
package com.netease.ntsharesdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntsharesdk.ShareMgr;

abstract class PlatformEntry extends Activity {
	private final String platName;

	PlatformEntry(String platName) {
		this.platName = platName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int code = intent == null ? 0 : intent.getIntExtra("errCode", 0);
		String msg = intent == null ? null : intent.getStringExtra("failMsg");
		ShareMgr.getInst().endShare(platName, code, msg);
		finish();
	}
}
