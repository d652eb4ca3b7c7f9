/*
 * Base activity for the game: on creation it runs the framework's onCreate, then decodes the
 * splash drawable into a bitmap and passes it with this activity to SplashDialog.init.
 */
package com.netease.game;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.netease.hsmyj.R;
import com.netease.messiah.SplashDialog;

/**
 * Base of the game activity: shows the splash dialog while the engine starts.
 */
public class MessiahNativeActivityBase extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SplashDialog.init(this, BitmapFactory.decodeResource(getResources(), R.drawable.splash));
	}
}
