/*
 * Checks what creating the game activity leaves behind: window flags, orientation, immersive UI,
 * the showing splash dialog with its image, the module singletons and the SDK start logs. The
 * second test drives the lifecycle through the controller and checks the log lines for each step.
 * Each step must reach the channel SDK and the bridge, a crop-pick result must stay away from the
 * SDK, and a granted notification permission must yield a 32-character push device id.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.netease.hsmyj.R;
import com.netease.messiah.Dump;
import com.netease.messiah.Photo;
import com.netease.messiah.Push;
import com.netease.messiah.Social;
import com.netease.messiah.SplashDialog;
import com.netease.pushclient.PushManager;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The game activity's set-up and its lifecycle forwarding through Channel. */
public class GameActivityTest extends GameTest {
	@Test
	public void createSetsWindowShowsSplashAndStartsModules() {
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		// Masks to these three flags alone, since other visibility bits may also be set.
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(immersive, game.getWindow().getDecorView().getSystemUiVisibility() & immersive);

		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash instanceof SplashDialog && splash.isShowing());
		assertNotNull(((ImageView) splash.findViewById(R.id.img_splash)).getDrawable());

		assertNotNull(Dump.getInstance());
		assertNotNull(Photo.getInstance());
		assertNotNull(Social.getInstance());
		assertNotNull(Push.getInstance());
		// finishInit 0 is logged by Channel's init listener; the YSDK onCreate line comes from the
		// channel SDK.
		assertTrue(logged("Messiah Channel", "finishInit 0"));
		assertTrue(logged("YSDK", "onCreate"));
	}

	@Test
	public void lifecycleReachesChannelChainAndPush() {
		// Clears the logs so only lines from this lifecycle run are matched.
		ShadowLog.reset();
		controller.pause().stop().restart().start().resume();
		assertTrue(logged("YSDK", "onPause"));
		assertTrue(logged("UniSDK GmBridge", "ntOnPause"));
		assertTrue(logged("YSDK", "onStop"));
		assertTrue(logged("YSDK", "onRestart"));
		assertTrue(logged("YSDK", "onResume"));

		// A crop pick result stops before the channel SDK, while any other request code reaches
		// both the SDK and the bridge.
		game.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_CANCELED, null);
		assertFalse(logged("YSDK", "onActivityResult"));
		game.onActivityResult(4242, Activity.RESULT_OK, null);
		assertTrue(logged("YSDK", "onActivityResult"));
		assertTrue(logged("UniSDK GmBridge", "ntOnActivityResult"));

		// A back press leaves the activity running.
		game.onBackPressed();
		assertFalse(game.isFinishing());

		game.onRequestPermissionsResult(PushManager.REQUEST_CODE_NOTIFICATION,
				new String[] { Manifest.permission.POST_NOTIFICATIONS },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// Runs the posted work before the push device id is read.
		idle();
		assertEquals(32, PushManager.getDevId().length());
	}
}
