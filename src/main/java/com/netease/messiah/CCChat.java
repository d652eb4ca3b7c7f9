/*
 * Loads the Game native library the first time the class is used; initialize() then asks that
 * library to register its chat natives.
 */
package com.netease.messiah;

import android.app.Activity;

/**
 * Registers the chat natives with the engine.
 */
public class CCChat {
	static {
		System.loadLibrary("Game");
	}

	public static native void NativeRegisterClass();

	private Activity m_activity;

	public CCChat(Activity act) {
		m_activity = act;
	}

	public void initialize() {
		NativeRegisterClass();
	}
}
