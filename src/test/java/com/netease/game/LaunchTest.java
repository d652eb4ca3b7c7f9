/*
 * Checks the hand-over from YSDKSplActivity, the manifest's launcher activity, to the game
 * activity. The splash starts the activity named by the GameMainActivity meta-data only after a
 * delay, so an immediate idle finds nothing and a one-second real sleep finds the game activity.
 * Without that meta-data the splash logs and stays open. A second instance finishes after passing
 * its intent to YSDK, and new intents to the first instance go the same way.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.prirotor.nsdk.ysdk.v1_3_6.YSDKSplActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The launcher's splash hands over to the game activity. */
public class LaunchTest extends GameTest {
	private static YSDKSplActivity launch() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// Fails straight away if the manifest's launcher is any other activity.
		assertEquals(YSDKSplActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(YSDKSplActivity.class, intent).setup().get();
	}

	@Test
	public void splashStartsGameMainActivityAfter800ms() throws Exception {
		YSDKSplActivity splash = launch();
		idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		Thread.sleep(1000);
		idle();
		assertEquals(MessiahNativeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutMetaDataSplashStays() throws Exception {
		// Edits the installed package's metadata in place; the finally block puts the value back
		// so later tests find it again.
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData;
		String main = meta.getString("GameMainActivity");
		meta.remove("GameMainActivity");
		try {
			YSDKSplActivity splash = launch();
			Thread.sleep(1000);
			idle();
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertFalse(splash.isFinishing());
			assertTrue(logged("NSdk", "无法打开游戏主界面"));
		} finally {
			meta.putString("GameMainActivity", main);
		}
	}

	@Test
	public void laterInstanceAndNewIntentForwardToYsdk() {
		// The first instance set up stays as the one kept.
		ActivityController<YSDKSplActivity> first = Robolectric.buildActivity(YSDKSplActivity.class).setup();
		// Clears the logs so only the second instance's intent handling is matched.
		ShadowLog.reset();
		YSDKSplActivity second = Robolectric.buildActivity(YSDKSplActivity.class,
				new Intent("wakeup")).setup().get();
		assertTrue(second.isFinishing());
		assertTrue(logged("YSDK", "handleIntent Intent { act=wakeup"));
		// The first instance keeps running while the later one finishes.
		assertFalse(first.get().isFinishing());
		ShadowLog.reset();
		first.newIntent(new Intent("again"));
		assertTrue(logged("YSDK", "handleIntent Intent { act=again"));
	}
}
