/*
 * Calls MessiahNativeActivity's static helpers as the engine does and checks their effects on the
 * Android side: patcher dialogs, copied asset files, the chosen data directory, device facts,
 * vibration and the media store. Engine callbacks land in GameTest.natives through the shadows, so
 * tests compare the exact order of calls. A small content provider registered under the media
 * store authority answers the album test's insert, query and scan.
 */
package com.netease.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.netease.hsmyj.R;
import com.netease.messiah.SplashDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The engine calls MessiahNativeActivity's static helpers. */
public class EngineServicesTest extends GameTest {
	/**
	 * Data directory that same() resolves paths against; set by each test that compares files.
	 */
	private File dir;

	/**
	 * Compares an asset's bytes with the file at path under dir; path also serves as the assertion
	 * message.
	 */
	private void same(String asset, String path) throws Exception {
		assertArrayEquals(path, game.getAssets().open(asset).readAllBytes(),
				Files.readAllBytes(new File(dir, path).toPath()));
	}

	/**
	 * Clears the guard so getAppFileDirectory makes its choice again instead of returning its
	 * earlier answer; each call is then a fresh decision from the current stamp and volumes.
	 */
	private static String relocate() throws Exception {
		setStatic(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
		return MessiahNativeActivity.getAppFileDirectory();
	}

	/**
	 * Shows the alert, runs the pending main-looper work so the dialog exists, then returns the
	 * newest alert dialog.
	 */
	private static AlertDialog alert(String msg, String title) {
		MessiahNativeActivity.showPatcherAlert(msg, title);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void patcherAlertHintRepairAndSplash() {
		// Taken before any alert, so this is the splash dialog shown when the activity was
		// created.
		Dialog splash = ShadowDialog.getLatestDialog();
		AlertDialog a = alert("m", "t");
		assertEquals("t", shadowOf(a).getTitle());
		assertEquals("m", shadowOf(a).getMessage());
		assertEquals("OK", a.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		AlertDialog b = alert("m2", "t2");
		// Showing a second alert dismisses the first.
		assertFalse(a.isShowing());
		// Negative then positive clicks report 0 and then 1 to OnPatcherAlert, which are the first
		// two entries checked at the end.
		b.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		alert("m3", "t3").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog d = alert("m4", "t4");
		// Closing from the engine dismisses the dialog without a callback; the natives list holds
		// no third OnPatcherAlert.
		MessiahNativeActivity.closePatcherAlert();
		idle();
		assertFalse(d.isShowing());

		MessiahNativeActivity.showPatcherHint("tip", "50%");
		MessiahNativeActivity.showPatcherRepair("repair");
		idle();
		assertEquals("tip", ((TextView) splash.findViewById(R.id.patchtip)).getText().toString());
		assertEquals("50%", ((TextView) splash.findViewById(R.id.patchprogress)).getText().toString());
		TextView repair = splash.findViewById(R.id.patchrepair);
		assertEquals("repair", repair.getText().toString());
		// Clicking the repair text calls OnPatcherRepair, the last entry in the list.
		repair.performClick();
		assertEquals(Arrays.asList("OnPatcherAlert 0", "OnPatcherAlert 1", "OnPatcherRepair"), natives);
		// Called twice to show that a second removal, once the splash is gone, does not throw.
		SplashDialog.removeSpalsh();
		SplashDialog.removeSpalsh();
		assertFalse(splash.isShowing());
	}

	@Test
	public void unzipPackageFileAndItems() throws Exception {
		dir = new File(MessiahNativeActivity.getAppFileDirectory());
		MessiahNativeActivity.unzipPackageFile("p1.pak");
		// A package missing from the assets still reports back with false, and the callbacks keep
		// call order.
		MessiahNativeActivity.unzipPackageFile("none.pak");
		assertEquals(Arrays.asList("OnFileUnzipped p1.pak true", "OnFileUnzipped none.pak false"), natives);
		// Packages are read from TotalPackage in the assets and written under LocalData/Patch.
		same("TotalPackage/p1.pak", "LocalData/Patch/p1.pak");
		// A directory item is copied with its subfolders, as Data/sub/b.txt shows; a file item is
		// copied to its own path.
		MessiahNativeActivity.unzipItem("Data");
		MessiahNativeActivity.unzipItem("Package/Fonts/f.txt");
		same("Data/a.txt", "Data/a.txt");
		same("Data/sub/b.txt", "Data/sub/b.txt");
		same("Package/Fonts/f.txt", "Package/Fonts/f.txt");
	}

	@Test
	public void unzipAssetsOncePerBuildAndNewLayout() throws Exception {
		dir = new File(MessiahNativeActivity.getAppFileDirectory());
		// The stamp records which build's assets were copied; cg is a file the copy writes.
		File stamp = new File(game.getFilesDir(), "messiah_unzip_tag"), cg = new File(dir, "Package/cg.mp4");
		cg.mkdirs(); // a folder in the way: the copy fails, so no stamp and a copy next time
		MessiahNativeActivity.unzipAssets();
		assertFalse(stamp.exists());
		cg.delete();
		MessiahNativeActivity.unzipAssets();
		same("Package/cg.mp4", "Package/cg.mp4");
		same("Package/cg2.mp4", "Package/cg2.mp4");
		// The stamp holds the first line of Engine/Config/Built.version.
		String build = new String(game.getAssets().open("Engine/Config/Built.version").readAllBytes()).split("\n")[0];
		assertEquals(build, Files.readString(stamp.toPath()));
		// With the stamp equal to the build, unzipAssets copies nothing, so a deleted file stays
		// deleted.
		cg.delete();
		MessiahNativeActivity.unzipAssets();
		assertFalse(cg.exists());
		// A stamp that differs from the build forces a full copy again.
		Files.writeString(stamp.toPath(), "old");
		MessiahNativeActivity.unzipAssets();
		assertTrue(cg.exists());

		// unzipAssetsNew keeps Engine content at its own path but moves Package's subfolders
		// directly under LocalData/Patch, with no Package level in between.
		MessiahNativeActivity.unzipAssetsNew();
		same("Engine/Content/Fonts/a.ttf", "Engine/Content/Fonts/a.ttf");
		for (String f : new String[] { "UIScript/ui.txt", "Sounds/s.txt", "Fonts/f.txt" })
			same("Package/" + f, "LocalData/Patch/" + f);
		assertFalse(new File(dir, "LocalData/Patch/Package").exists());
	}

	@Test
	public void appFileDirectoryChoiceAndAvailableSize() throws Exception {
		// The stamp file remembers the chosen data directory across calls.
		File ext = game.getExternalFilesDir(null), stamp = new File(game.getFilesDir(), "messiah_app_file_directory");
		File big = game.getDir("big", 0), small = game.getDir("small", 0);
		// Two mounted volumes are added for the choice to consider besides the external files
		// directory.
		for (File v : new File[] { big, small }) {
			shadowOf(game.getSystemService(StorageManager.class)).addStorageVolume(
					new StorageVolumeBuilder(v.getName(), v, v.getName(), Process.myUserHandle(),
							Environment.MEDIA_MOUNTED).build());
		}
		// With 1 MiB blocks, 262144 free blocks is exactly 2^38 bytes. ext is kept at that amount
		// even though big has one block more; at 262143 blocks the choice moves to big.
		ShadowStatFs.registerStats(big, 1 << 20, 262145, 262145);
		ShadowStatFs.registerStats(small, 1 << 20, 262144, 262144);
		ShadowStatFs.registerStats(ext, 1 << 20, 262144, 262144);
		assertEquals(ext.getPath(), MessiahNativeActivity.getAppFileDirectory());
		assertEquals(ext.getPath(), Files.readString(stamp.toPath()));
		assertTrue(new File(ext, "LocalData/capture_img").isDirectory());
		assertEquals(1048576, MessiahNativeActivity.getAvailableSize());

		File saved = game.getDir("saved", Context.MODE_PRIVATE);
		Files.writeString(stamp.toPath(), saved.getPath());
		// A saved path that exists is reused as it is.
		assertEquals(saved.getPath(), relocate());

		// A saved path that does not exist is ignored and the choice is made again, and the new
		// choice overwrites the stamp.
		Files.writeString(stamp.toPath(), saved.getPath() + "x");
		ShadowStatFs.registerStats(ext, 1 << 20, 262143, 262143);
		// The chosen directory is a folder named after the package inside the volume's root.
		String chosen = new File(big, game.getPackageName()).getPath();
		assertEquals(chosen, relocate());
		assertEquals(chosen, Files.readString(stamp.toPath()));

		// With removable external storage unmounted, the result is the internal files directory,
		// even though the stamp names another directory.
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(game.getFilesDir().getPath(), relocate());
	}

	@Test
	public void deviceFacts() {
		assertEquals(Build.MODEL, MessiahNativeActivity.getDeviceInfo("model"));
		// An unknown key yields an empty string, not null.
		assertEquals("", MessiahNativeActivity.getDeviceInfo("no_such_key"));
		assertEquals(game.getResources().getConfiguration().orientation, MessiahNativeActivity.getScreenOrientation());
		assertEquals(game.getResources().getDisplayMetrics().densityDpi, MessiahNativeActivity.getDensityDpi());
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 123456789;
		shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		assertEquals(123456789, MessiahNativeActivity.getAvailableMemory());
		// 3L << 30 is 3221225472, more than an int holds, so the result is capped at
		// Integer.MAX_VALUE instead of wrapping.
		mi.availMem = 3L << 30;
		shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		assertEquals(Integer.MAX_VALUE, MessiahNativeActivity.getAvailableMemory());
		assertEquals(game.getPackageResourcePath(), MessiahNativeActivity.getApkFilePath());
	}

	@Test
	public void vibrateNumericPatternOnly() {
		Vibrator v = game.getSystemService(Vibrator.class);
		// One non-numeric token rejects the whole pattern, so nothing vibrates.
		MessiahNativeActivity.vibrate("0 x 50");
		assertNull(shadowOf(v).getPattern());
		MessiahNativeActivity.vibrate("0 100 50 100");
		assertArrayEquals(new long[] { 0, 100, 50, 100 }, shadowOf(v).getPattern());
		// A repeat index of -1 plays the pattern once.
		assertEquals(-1, shadowOf(v).getRepeat());
	}

	@Test
	public void saveToAlbumInsertsLooksUpAndScans() throws Exception {
		// Installs the provider and resets its recorded values before the save.
		Media.register();
		File shot = new File(game.getCacheDir(), "shot.jpg");
		PhotoTest.jpeg(shot, 16, 16);
		// The image bytes go to the provider's output stream, the inserted values name it 'Messiah
		// screenshot', and the DATA path from the query is passed to the media scanner.
		MessiahNativeActivity.save_to_album(shot.getPath());
		assertEquals("Messiah screenshot", Media.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertTrue(Media.file.length() > 0);
		assertEquals(Collections.singleton(Media.file.getPath()), ShadowMediaScannerConnection.getSavedPaths());
		MessiahNativeActivity.save_to_album(shot.getPath() + "x");
		// A missing file is logged as FileNotFoundException under the activity's tag instead of
		// being thrown.
		assertTrue(logged("Messiah Native Activity", "FileNotFoundException"));
	}

	/** The system's media provider as far as the app uses it. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can read what the provider recorded; register resets them because
		 * static state outlives a test.
		 */
		static File file;
		static ContentValues values;
		static String scanned;
		/**
		 * The single row that every insert returns and every output stream writes to.
		 */
		static final Uri ROW = Uri.parse("content://media/external/images/media/1");

		static void register() throws Exception {
			ProviderInfo info = new ProviderInfo();
			info.authority = MediaStore.AUTHORITY;
			// Creating the provider with MediaStore.AUTHORITY makes the app's resolver calls on
			// media URIs reach this class.
			Context c = Robolectric.buildContentProvider(Media.class).create(info).get().getContext();
			file = new File(c.getCacheDir(), "media.jpg");
			// Writes opened on ROW go to media.jpg in the provider's cache directory.
			shadowOf(c.getContentResolver()).registerOutputStream(ROW, new FileOutputStream(file));
			values = null;
			scanned = null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the argument of any call and answers with ROW under EXTRA_STREAM.
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, ROW);
			return b;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// Copies the values so later changes by the caller don't alter what the test reads.
			values = new ContentValues(v);
			return ROW;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every query returns one row whose DATA column is media.jpg's path, the path the
			// scanner then receives.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { file.getPath() });
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}
}
