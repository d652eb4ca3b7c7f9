/*
 * Base for the Robolectric tests. Before each test it clears recorded natives, resets the app's
 * statics, logs out of YSDK, clears the recharge answer and removes push alarms. It then builds
 * and sets up MessiahNativeActivity through a controller. Shadows for Platform, Photo and Social
 * replace their natives with recorders that append a readable line to natives, so tests can assert
 * on the order of engine callbacks. Helpers run the main looper, search the shadow log and set
 * private statics by reflection.
 */
package com.netease.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Social;
import com.netease.pushclient.NativePushManager;
import com.prirotor.nsdk.ysdk.v1_3_6.YSDKSplActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the real game activity as Android would, with the engine's natives recorded in
 * {@link #natives}. Static state of the app outlives a test in Robolectric, so it is reset here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameTest.PlatformNatives.class, GameTest.PhotoNatives.class,
		GameTest.SocialNatives.class})
public abstract class GameTest {
	// Static because shadow methods are static; cleared at the start of each test.
	public static final List<String> natives = new ArrayList<String>();

	protected ActivityController<MessiahNativeActivity> controller;
	protected MessiahNativeActivity game;

	@Before
	public void startGame() throws Exception {
		natives.clear();
		// Reset before the activity is built, so every test starts it from the same statics.
		setStatic(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
		setStatic(MessiahNativeActivity.class, "deviceInfoGuard", false);
		setStatic(MessiahNativeActivity.class, "alertdialog", null);
		setStatic(YSDKSplActivity.class, "firstActivity", null);
		YSDKApi.logout();
		YSDKApi.setRechargeAnswer(null);
		NativePushManager.removeAllAlarms();
		controller = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
		game = controller.get();
		// Forgets activities started during set-up, so a test sees only those it causes itself.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	// Called after anything that posts work to the main looper, before asserting on its effect.
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a log line with this tag contains the text. */
	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// String.valueOf turns a null message into 'null' instead of throwing.
			if (String.valueOf(item.msg).contains(text)) {
				return true;
			}
		}
		return false;
	}

	// Passing null as the target limits this to static fields; an unknown name throws
	// NoSuchFieldException.
	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	// Each recorder appends the method name and its arguments separated by spaces, e.g.
	// 'OnFileUnzipped p1.pak true'.
	@Implements(Platform.class)
	public static class PlatformNatives {
		@Implementation
		protected static void OnFileUnzipped(String name, boolean success) {
			natives.add("OnFileUnzipped " + name + " " + success);
		}

		@Implementation
		protected static void OnPatcherRepair() {
			natives.add("OnPatcherRepair");
		}

		@Implementation
		protected static void OnPatcherAlert(int result) {
			natives.add("OnPatcherAlert " + result);
		}
	}

	@Implements(Photo.class)
	public static class PhotoNatives {
		@Implementation
		protected static void OnGetPhotoPathCallback(String path, int width, int height) {
			natives.add("OnGetPhotoPathCallback " + path + " " + width + " " + height);
		}
	}

	@Implements(Social.class)
	public static class SocialNatives {
		@Implementation
		protected static void NativeOnShareEnd(int appType, int errCode, String failMsg) {
			natives.add("NativeOnShareEnd " + appType + " " + errCode + " " + failMsg);
		}
	}
}
