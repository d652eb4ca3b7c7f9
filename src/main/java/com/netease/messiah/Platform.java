/*
 * Loads the Game native library and declares the engine entry points for unzip results, patcher
 * repair and patcher alert answers; initialize registers the natives with that library.
 */
package com.netease.messiah;

import android.app.Activity;

/**
 * Engine callbacks for the patcher and asset extraction.
 */
public class Platform {
	static {
		System.loadLibrary("Game");
	}

	public static native void NativeRegisterClass();
	public static native void OnFileUnzipped(String name, boolean success);
	public static native void OnPatcherRepair();
	public static native void OnPatcherAlert(int result);

	private Activity m_activity;

	public Platform(Activity act) {
		m_activity = act;
	}

	public void initialize() {
		NativeRegisterClass();
	}
}
