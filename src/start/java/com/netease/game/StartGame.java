/*
 * Runs the app's start path under Robolectric with native graphics. It builds the launcher
 * activity, lets its delayed hand-over fire, and builds the game activity from the intent that was
 * started. It then feeds patcher texts in and drains the main looper. Finally it lays out the
 * latest dialog's window at 800x480 and draws it into a bitmap.
 */
package com.netease.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.hsmyj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: Android's launcher intent goes to the splash activity, which hands over to the game
 * activity after 800 ms. Prints each activity started and what the game screen shows, and saves a
 * screenshot to target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		// The first activity is read from the manifest's launcher intent rather than named here,
		// so a change of launcher activity is followed without editing this code.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("started: " + splash.getClass().getName());

		// The real sleep must outlast the splash's delay before idling runs the hand-over. Idling
		// alone leaves no started activity, as LaunchTest shows, and next.getComponent() would
		// then throw.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("started: " + next.getComponent().getClassName()
				+ " (splash finishing: " + splash.isFinishing() + ")");

		MessiahNativeActivity game = Robolectric.buildActivity(MessiahNativeActivity.class, next)
				.setup().get();
		// Plays the engine's patcher, so the screenshot shows where its texts go.
		MessiahNativeActivity.showPatcherHint("Checking for updates...", "42%");
		MessiahNativeActivity.showPatcherRepair("Repair");
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every intent the game activity has started, printing each; the loop stops at the
		// first null.
		for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null;) {
			System.out.println("started: " + i);
		}

		// The newest dialog is the splash dialog, since nothing in between opens another one. Its
		// decor view is measured and laid out explicitly at 800x480 so the views have a size
		// before they are read and drawn.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View screen = dialog.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 800, 480);
		System.out.println("game screen: splash dialog showing=" + dialog.isShowing()
				+ ", orientation=" + game.getRequestedOrientation()
				+ ", patchtip='" + text(screen, R.id.patchtip)
				+ "', patchprogress='" + text(screen, R.id.patchprogress)
				+ "', patchrepair='" + text(screen, R.id.patchrepair) + "'");

		Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory. If target does not exist,
		// FileOutputStream throws FileNotFoundException. PNG ignores the quality argument of 100.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * Assumes the id exists under root and names a TextView; otherwise this throws.
	 */
	private static CharSequence text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText();
	}
}
