/*
 * Hosts a native game library inside an Android activity and gives it static Java entry points for
 * files, storage, device data and patcher dialogs. Loading the class loads the native libraries;
 * onCreate then registers with native code, stores the single instance, sets the window to
 * landscape, immersive and screen-on, and builds and initializes the helper objects, which later
 * receive forwarded lifecycle callbacks. Every static method reaches the activity through the
 * stored instance, so none may run before onCreate. Asset copies go under a storage directory
 * chosen once by locateAppFileDirectory and cached in static fields. All copy loops share one
 * static buffer, so they must run one at a time.
 */
package com.netease.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.messiah.CCChat;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.Social;
import com.netease.messiah.SplashDialog;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.gmbridge.UnisdkNtGmBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MessiahNativeActivity extends MessiahNativeActivityBase {
	private static String TAG = "Messiah Native Activity";

	/**
	 * Set in onCreate; every static helper dereferences it, so a call made before onCreate throws
	 * NullPointerException.
	 */
	private static MessiahNativeActivity instance = null;
	/**
	 * Each helper is created and initialized once in onCreate; channel receives the forwarded
	 * lifecycle callbacks and photo gets first refusal in onActivityResult.
	 */
	private static Channel channel = null;
	private static Dump dump = null;
	private static Platform platform = null;
	private static CCChat ccChat = null;
	private static Photo photo = null;
	private static Social social = null;
	private static Push push = null;

	/**
	 * Once the guard is true, appFileDirectory holds the cached result of locateAppFileDirectory.
	 * Both getAppFileDirectory and getAvailableSize can set it.
	 */
	private static boolean appFileDirectoryGuard = false;
	private static String appFileDirectory = "";
	/**
	 * The map is fetched at most once; the guard becomes true even when the fetch returns null, so
	 * a null result stays cached.
	 */
	private static boolean deviceInfoGuard = false;
	private static Map<String, String> deviceInfo = null;
	/**
	 * The patcher alert currently on screen, or null. It is read and written only inside runnables
	 * posted to the UI thread.
	 */
	private static AlertDialog alertdialog = null;

	/**
	 * One 512 KiB buffer is reused by every copy loop below. Nothing guards it, so two copies
	 * running at once would mix their data.
	 */
	private static byte[] unzipbuffer = new byte[512 * 1024];
	/**
	 * When false, unzipAssets neither reads nor writes the stamp and copies the package files on
	 * every call.
	 */
	private static boolean unzipAssetOnce = true;
	// Set by a failed unzipGamePackageFile, so that unzipAssets writes no stamp.
	private static boolean unzipGamePackageFailed = false;
	/**
	 * Name of the stamp file in getFilesDir that holds the last copied build version line.
	 */
	private static String UNZIP_ASSET_STAMP = "messiah_unzip_tag";
	/**
	 * Name of the file in getFilesDir that holds the directory path chosen by
	 * locateAppFileDirectory.
	 */
	private static String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
	// The disk space for which we expect Messiah game to store locally
	private static long EXPECT_FREE_SPACE = 1024L * 1024L * 1024L; // 1G;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		NativeRegisterClass();

		// The instance is stored before any helper is built, so static methods reached during
		// their initialize calls already find it.
		instance = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sensor landscape allows either landscape direction but never portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Applied again in onResume and whenever the window regains focus, because the system can
		// clear these flags when the bars reappear.
		setNavigationBarVisibility();

		channel = new Channel(this);
		channel.initialize();

		dump = new Dump(this);
		dump.initialize();

		platform = new Platform(this);
		platform.initialize();

		ccChat = new CCChat(this);
		ccChat.initialize();

		photo = new Photo(this);
		photo.initialize();

		social = new Social(this);
		social.initialize();

		push = new Push(this);
		push.initialize();
	}

	public static native void NativeRegisterClass();

	static {
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("Game");
	}

	/**
	 * A plain byte copy, not a decompression: asset TotalPackage/a.pak is written to <app
	 * dir>/LocalData/Patch/a.pak, replacing any old file. Platform.OnFileUnzipped is called in
	 * every case, with false when an IOException occurred.
	 */
	static void unzipPackageFile(String assetname) {
		boolean unzipSuccessed = false;
		final AssetManager asm = instance.getAssets();

		try {
			InputStream inputStream = asm.open("TotalPackage/" + assetname);

			File targetFile = new File(getAppFileDirectory()
					+ "/LocalData/Patch/" + assetname);
			if (targetFile.exists())
				targetFile.delete();
			if (!targetFile.getParentFile().exists())
				targetFile.getParentFile().mkdirs();

			OutputStream outputStream = new FileOutputStream(targetFile);

			final byte[] buffer = unzipbuffer;
			int read;
			// read returns -1 at end of stream, which ends the loop.
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}

			inputStream.close();
			outputStream.close();
			// Set only after both streams are closed, so a failure while closing also reports
			// false.
			unzipSuccessed = true;
		} catch (IOException e) {
		}

		Platform.OnFileUnzipped(assetname, unzipSuccessed);
	}

	/**
	 * Copies one asset to the same relative path under the app directory, replacing any old file.
	 * IOExceptions are swallowed and the caller gets no result.
	 */
	static void unzipFile(String assetname) {
		Log.i(TAG, "unzipping file:" + assetname);

		final AssetManager asm = instance.getAssets();

		try {
			InputStream inputStream = asm.open(assetname);

			File targetFile = new File(getAppFileDirectory() + "/" + assetname);

			if (targetFile.exists())
				targetFile.delete();
			if (!targetFile.getParentFile().exists())
				targetFile.getParentFile().mkdirs();

			OutputStream outputStream = new FileOutputStream(targetFile);

			final byte[] buffer = unzipbuffer;
			int read;
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}

			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Recursively copies an asset path. AssetManager.list returns an empty array for a plain file,
	 * so leaves go to unzipFile. Example: "Fonts" listing "a.ttf" and "sub" recurses into
	 * "Fonts/a.ttf" and "Fonts/sub".
	 */
	static void unzipItem(final String assetname) {
		final AssetManager asm = instance.getAssets();

		try {
			String[] list = asm.list(assetname);

			if (list.length == 0) {
				unzipFile(assetname);
			} else {
				for (String f : list) {
					unzipItem(assetname + "/" + f);
				}
			}

		} catch (IOException e) {
			Log.d(TAG, "exception when handling:" + assetname);
		}
	}

	/**
	 * Reads the APK directly as a zip and copies only the first entry whose name starts with
	 * assets/ plus targetName, then stops. If no entry matches, nothing is written and the failure
	 * flag is left as it was; any IOException sets it.
	 */
	static void unzipGamePackageFile(final String targetName) {
		try {
			String fileDir = getAppFileDirectory();
			String apkPath = instance.getPackageResourcePath();
			ZipFile zipfile = new ZipFile(apkPath);

			InputStream inputStream = null;

			final byte[] buffer = unzipbuffer;
			for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String entryName = zipEntry.getName();

				if (entryName.startsWith("assets/" + targetName)) {
					// Keeps the leading slash: entry assets/Package/cg.mp4 becomes
					// /Package/cg.mp4, so the target is <dir>//Package/cg.mp4. java.io.File
					// collapses the doubled separator.
					String name = entryName.substring("assets".length());
					inputStream = zipfile.getInputStream(zipEntry);

					File targetFile = new File(fileDir + "/" + name);

					if (!targetFile.getParentFile().exists())
						targetFile.getParentFile().mkdirs();
					// The FileOutputStream that follows truncates an existing file, so old content
					// is replaced either way.
					if (!targetFile.exists())
						targetFile.createNewFile();

					OutputStream outputStream = new FileOutputStream(
							targetFile);
					int read;
					while ((read = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					inputStream.close();

					break;
				}
			}

			zipfile.close();
		} catch (IOException e) {
			unzipGamePackageFailed = true;
		}
	}

	/**
	 * The engine fonts keep their full asset path under the app directory. The UIScript, Sounds
	 * and Fonts folders are unpacked from assets/Package into LocalData/Patch with the Package
	 * prefix dropped.
	 */
	static void unzipAssetsNew() {
		final AssetManager asm = instance.getAssets();

		ArrayList<String> inEngineDirecory = new ArrayList<String>();
		inEngineDirecory.add("Engine/Content/Fonts");

		unzipBatch(inEngineDirecory);

		ArrayList<String> inPackageDirecory = new ArrayList<String>();
		inPackageDirecory.add("UIScript");
		inPackageDirecory.add("Sounds");
		inPackageDirecory.add("Fonts");

		unzipBatchToPatch(inPackageDirecory);
	}

	/**
	 * Makes one pass over all APK entries and copies every entry matching any listed prefix.
	 * Directory entries only create directories. The catch sits outside the loop, so one
	 * IOException stops the whole pass and later entries are not copied.
	 */
	static void unzipBatch(ArrayList<String> relateAssetPaths) {
		try {
			String fileDir = getAppFileDirectory();
			String apkPath = instance.getPackageResourcePath();
			ZipFile zipfile = new ZipFile(apkPath);

			InputStream inputStream = null;

			final byte[] buffer = unzipbuffer;
			for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String entryName = zipEntry.getName();

				boolean fit = false;

				for (String applyPath : relateAssetPaths) {
					// The prefix has no trailing slash, so a sibling whose name merely begins with
					// the same text also matches.
					if (entryName.startsWith("assets/" + applyPath)) {
						fit = true;
						break;
					}
				}

				if (fit) {
					// Example: assets/Engine/Content/Fonts/x.ttf is written to
					// <dir>//Engine/Content/Fonts/x.ttf, keeping the slash that follows "assets".
					String name = entryName.substring("assets".length());
					if (zipEntry.isDirectory()) {
						File dir = new File(fileDir + '/' + name);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						continue;
					}

					inputStream = zipfile.getInputStream(zipEntry);

					File targetFile = new File(fileDir + '/' + name);

					if (!targetFile.getParentFile().exists())
						targetFile.getParentFile().mkdirs();
					if (!targetFile.exists())
						targetFile.createNewFile();

					OutputStream outputStream = new FileOutputStream(
							targetFile);
					int read;
					while ((read = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					inputStream.close();
				}
			}
			zipfile.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Works like unzipBatch, but it matches under assets/Package/, strips that whole prefix and
	 * writes below <app dir>/LocalData/Patch.
	 */
	static void unzipBatchToPatch(ArrayList<String> relateAssetPaths) {
		try {
			String fileDir = getAppFileDirectory() + "/LocalData/Patch";
			String apkPath = instance.getPackageResourcePath();
			ZipFile zipfile = new ZipFile(apkPath);

			InputStream inputStream = null;

			final byte[] buffer = unzipbuffer;
			for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String entryName = zipEntry.getName();

				boolean fit = false;

				for (String applyPath : relateAssetPaths) {
					if (entryName.startsWith("assets/Package/" + applyPath)) {
						fit = true;
						break;
					}
				}

				if (fit) {
					// Example: assets/Package/Sounds/a.bank becomes Sounds/a.bank, stored at
					// <dir>/LocalData/Patch/Sounds/a.bank.
					String name = entryName.substring("assets/Package/"
							.length());
					if (zipEntry.isDirectory()) {
						File dir = new File(fileDir + '/' + name);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						continue;
					}

					inputStream = zipfile.getInputStream(zipEntry);

					File targetFile = new File(fileDir + '/' + name);

					if (!targetFile.getParentFile().exists())
						targetFile.getParentFile().mkdirs();
					if (!targetFile.exists())
						targetFile.createNewFile();

					OutputStream outputStream = new FileOutputStream(
							targetFile);
					int read;
					while ((read = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					inputStream.close();
				}
			}
			zipfile.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Copies the two package files only when the first line of Engine/Config/Built.version differs
	 * from the stamp in the internal files dir, or when that stamp is missing. The stamp is
	 * written only after both copies succeed, so a failed or interrupted run copies again next time.
	 */
	static void unzipAssets() {
		final AssetManager asm = instance.getAssets();

		String assetTimeStamp = "";
		InputStream stampInputStream = null;
		try {
			stampInputStream = asm.open("Engine/Config/Built.version");
			BufferedReader stampReader = new BufferedReader(
					new InputStreamReader(stampInputStream));
			assetTimeStamp = stampReader.readLine();
			stampReader.close();
		} catch (IOException e) {
		}

		// Copying is the default; only a stamp line equal to the build version line turns it off.
		boolean unzipAsset = true;

		if (unzipAssetOnce) {

			String cachePath = instance.getFilesDir().getPath();
			FileReader assetTimeFile = null;
			try {
				assetTimeFile = new FileReader(cachePath + "/"
						+ UNZIP_ASSET_STAMP);
				try {
					BufferedReader assetTimeReader = new BufferedReader(
							assetTimeFile);
					String content = assetTimeReader.readLine();
					Log.d(TAG, "before unzip assets " + content);

					if (content.equals(assetTimeStamp)) {
						unzipAsset = false;
					}

					assetTimeReader.close();
				} catch (IOException e) {
				}
			} catch (FileNotFoundException e1) {
			}
		}

		if (!unzipAsset) {
			Log.d(TAG, "No need to unzip assets");
		} else {
			String cgVideo = "Package/cg.mp4";
			String cg2Video = "Package/cg2.mp4";
			// Cleared before the two copies, so a failure left over from an earlier call cannot
			// block this call's stamp.
			unzipGamePackageFailed = false;
			unzipGamePackageFile(cgVideo);
			unzipGamePackageFile(cg2Video);
			if (unzipAssetOnce && !unzipGamePackageFailed) {
				Log.d(TAG, "assets unzipped.");
				String cachePath = instance.getFilesDir().getPath();
				File timeFile = new File(cachePath, UNZIP_ASSET_STAMP);
				try {
					FileWriter file = new FileWriter(timeFile);
					// When no version line was read, the stamp file's own name is written as
					// placeholder content.
					if (assetTimeStamp.equals(""))
						file.write(UNZIP_ASSET_STAMP);
					else
						file.write(assetTimeStamp);
					file.close();
				} catch (IOException e) {
					Log.d(TAG, "exception when unzip assets");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The null check makes a second call harmless, and clearing the field stops a later show from
	 * dismissing a dialog that is already gone.
	 */
	static void closePatcherAlert() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (alertdialog != null) {
					alertdialog.dismiss();
					alertdialog = null;
				}
			}
		});
	}

	/**
	 * Dialogs must be built on the UI thread, so these three methods only post runnables and may
	 * be called from any thread.
	 */
	static void showPatcherAlert(String msg, String title) {
		instance.runOnUiThread(new ShowPathcerAlertRunnable(msg, title));
	}

	static void showPatcherHint(String _tip, String _progress) {
		instance.runOnUiThread(new ShowPathcerHintRunnable(_tip, _progress));
	}

	static void showPatcherRepair(String _tip) {
		instance.runOnUiThread(new ShowPathcerRepairRunnable(_tip));
	}

	/**
	 * Returns the installed APK path; the unzip methods read the same archive through
	 * getPackageResourcePath.
	 */
	static String getApkFilePath() {
		ApplicationInfo ai = instance.getApplicationInfo();
		Log.d(TAG, "application info:" + ai.sourceDir);

		return ai.sourceDir;
	}

	/**
	 * insertImage copies the image into MediaStore and returns a content URI string. That URI is
	 * resolved back to a file path through the DATA column and then media-scanned. Every failure
	 * is caught and only logged, and the caller gets no result.
	 */
	static void save_to_album(String img_path) {
		try {
			Log.d(TAG, "save_to_album " + img_path);

			/* Record the image into MediaStore. */
			String uri_path = MediaStore.Images.Media.insertImage(
					instance.getContentResolver(), img_path,
					"Messiah screenshot", "Messiah screenshot");

			Log.d(TAG, "uri_path " + uri_path);

			Uri uri = Uri.parse(uri_path);
			img_path = getFilePathByContentResolver(instance, uri);
			Log.d(TAG, "img_path " + img_path);
			if (img_path != null) {
				MediaScannerConnection.scanFile(instance,
						new String[] { img_path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri) {
								Log.i(TAG, "Scanned " + path);
								Log.i(TAG, "Uri " + uri);
							}
						});
			}
		} catch (FileNotFoundException e) {
			Log.d(TAG, "FileNotFoundException" + e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, "Exception" + e.getMessage());
		}

	}

	/**
	 * Never returns null: a missing key, a null map or a null value each give "". Relies on dump,
	 * so onCreate must have run.
	 */
	static String getDeviceInfo(String key) {
		if (deviceInfoGuard == false) {
			deviceInfo = dump.getDeviceInfoDict();
			deviceInfoGuard = true;
		}

		if (deviceInfo != null) {
			if (deviceInfo.containsKey(key)) {
				if (deviceInfo.get(key) != null) {
					return deviceInfo.get(key);
				}
			}
		}

		return "";
	}

	static int getScreenOrientation() {
		// Returns a Configuration.ORIENTATION_* value: 1 for portrait, 2 for landscape.
		return instance.getResources().getConfiguration().orientation;
	}

	/**
	 * Callers always pass the internal files dir as storePath. A failed write is only printed, so
	 * the next launch searches for a directory again.
	 */
	private void recordAppFileDirectory(String storePath, String directoryPath) {
		File file = new File(storePath, APP_FILE_DIRECTORY_STAMP);
		try {
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(directoryPath);
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(18)
	private long getVolumeSize(String volumePath) {
		StatFs stat = new StatFs(volumePath);
		long blockSize;
		long availableBlocks;
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		return availableBlocks * blockSize;
	}

	/**
	 * Tries in order: internal storage when removable storage is unmounted, then the saved path if
	 * it is still a writable directory, then external files dir with at least EXPECT_FREE_SPACE,
	 * then the mounted writable volume with the most free space. Every branch except the
	 * saved-path one records its choice. A saved path is reused without checking free space, so
	 * once chosen it stays chosen while writable.
	 */
	private String locateAppFileDirectory() {
		File intFile = getFilesDir();
		String intPath = intFile.getPath();

		String storedPath = null;
		String ret = intPath;

		if (Environment.isExternalStorageRemovable()) {
			// Check if the SD card is mount
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				recordAppFileDirectory(intPath, intPath);
				return intPath;
			}
		}

		// First, try get saved path
		FileReader appFileDirectoryFile = null;
		try {
			appFileDirectoryFile = new FileReader(intPath + "/"
					+ APP_FILE_DIRECTORY_STAMP);
			try {
				BufferedReader appFileDirectoryReader = new BufferedReader(
						appFileDirectoryFile);
				storedPath = appFileDirectoryReader.readLine();

				appFileDirectoryReader.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e1) {
		}

		// Check whether storedPath is a writable directory
		if (storedPath != null) {
			File storedFile = new File(storedPath);

			// It's writable!
			if (storedFile.exists() && storedFile.isDirectory()
					&& storedFile.canWrite()) {
				ret = storedPath;
				Log.d(TAG, "locateAppFileDirectory, path from file: " + ret);
				return ret;
			}
		}

		// Second,
		// Check if the ExternalFilesDir(Environment.Storage) is writable
		File externalStorageDirectionFile = getExternalFilesDir(null);
		String externalStorageDirection = null;
		long availableSize = 0;
		if (externalStorageDirectionFile != null
				&& externalStorageDirectionFile.canWrite()) {
			externalStorageDirection = externalStorageDirectionFile.getPath();

			// Check if the free space is enough
			if (getVolumeSize(externalStorageDirection) >= EXPECT_FREE_SPACE) {
				ret = externalStorageDirection;
				recordAppFileDirectory(intPath, ret);

				return ret;
			}
		}

		// Well, so ExternalFilesDir is not good, let's find other methods...
		String currentPath = intPath;
		if (externalStorageDirection != null) {
			currentPath = externalStorageDirection;
		}
		long biggestAvailableSize = getVolumeSize(currentPath);

		StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
		Method getVolumePaths = null, getVolumeState = null;

		// getVolumePaths and getVolumeState are looked up by reflection; if either is absent, the
		// baseline is recorded and returned.
		try {
			getVolumePaths = sm.getClass().getMethod("getVolumePaths");
			getVolumeState = sm.getClass().getMethod("getVolumeState",
					String.class);
		} catch (NoSuchMethodException e) {
			// This type of device not multiply mount points, just return normal
			// storage
			recordAppFileDirectory(intPath, currentPath);
			return currentPath;
		}

		if (getVolumePaths != null && getVolumeState != null) {
			try {
				String[] paths = (String[]) getVolumePaths.invoke(sm);

				for (int i = 0; i < paths.length; ++i) {
					String path = paths[i];
					Log.d(TAG,
							"locateAppFileDirectory, iterate volume: " + path);

					String state = (String) getVolumeState.invoke(sm, path);
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						availableSize = getVolumeSize(path);
						Log.d(TAG,
								"locateAppFileDirectory, volume size: "
										+ String.valueOf(availableSize));
						if (availableSize > biggestAvailableSize) {
							// Check if this storage is writable and create
							// directory
							File dir = new File(path);
							if (dir.canWrite()) {
								// Uses a subfolder named after the package on the chosen volume.
								// The mkdirs result is not checked.
								File newDir = new File(dir, getPackageName());
								newDir.mkdirs();

								biggestAvailableSize = availableSize;
								currentPath = newDir.getPath();
								Log.d(TAG,
										"locateAppFileDirectory, create directory: "
												+ currentPath);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		// Any reflection or invocation exception above keeps the best path found so far, which is
		// recorded here.
		ret = currentPath;
		recordAppFileDirectory(intPath, ret);

		return ret;
	}

	/**
	 * Locates and caches the directory on first call and hands it to Photo.initPath once. Not
	 * synchronized, so the first call should come from one thread.
	 */
	static String getAppFileDirectory() {
		if (!appFileDirectoryGuard) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}

		return appFileDirectory;
	}

	@TargetApi(18)
	private boolean checkExternalStorageEnough(long expectBytes) {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = 0;
		long availableBlocks = 0;
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize = statFs.getBlockSizeLong();
			availableBlocks = statFs.getAvailableBlocksLong();
		} else {
			blockSize = statFs.getBlockSize();
			availableBlocks = statFs.getAvailableBlocks();
		}
		long freeSpace = availableBlocks * blockSize;
		return freeSpace >= expectBytes;
	}

	/**
	 * Does the same lazy setup as getAppFileDirectory, then reports free space in KiB as an int.
	 * Example: 3,221,225,472 bytes divided by 1024 gives 3,145,728.
	 */
	static int getAvailableSize() {
		if (appFileDirectoryGuard == false) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}

		long freeSpace = instance.getVolumeSize(appFileDirectory);
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + freeSpace + " "
				+ appFileDirectory);

		int returndSize = (int) (freeSpace / 1024L);
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + returndSize
				+ "K " + appFileDirectory);
		return returndSize;
	}

	static int getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Dots per inch bucket value, such as 480 on an xxhdpi screen.
		int density = metrics.densityDpi;
		Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + density);
		return density;
	}

	/**
	 * The pattern is space-separated milliseconds: wait, on, off, on and so on; -1 plays it once.
	 * Example "0 200 100 200" buzzes 200 ms, pauses 100, then buzzes 200. Any unparsable token,
	 * such as the empty one a double space produces, is caught and nothing vibrates.
	 */
	static void vibrate(String pattern) {
		try {
			String[] patternStrings = pattern.split(" ");
			if (patternStrings.length < 1)
				return;

			Vibrator v = (Vibrator) instance
					.getSystemService(Context.VIBRATOR_SERVICE);

			long[] patternLong = new long[patternStrings.length];
			for (int i = 0; i < patternStrings.length; i++) {
				patternLong[i] = Long.parseLong(patternStrings[i]);
			}

			v.vibrate(patternLong, -1);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the DATA column of the single row the URI matches. A null URI or a row count other
	 * than one gives null, and a null cursor throws IllegalArgumentException. The cursor is closed
	 * in finally even when getColumnIndexOrThrow throws.
	 */
	static String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		String filePath = null;
		if (c == null) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {

			} else {
				filePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	/**
	 * Returns the system's available memory in bytes, as read from ActivityManager.MemoryInfo.
	 */
	static int getAvailableMemory() {
		ActivityManager am = (ActivityManager) instance
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// The engine takes an int: more than 2 GiB available is reported as Integer.MAX_VALUE.
		int availableMem = (int) Math.min(memoryInfo.availMem, Integer.MAX_VALUE);
		Log.d(TAG,
				"MessiahNativeActivity.getAvailableMemory: "
						+ String.valueOf(availableMem));
		return availableMem;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "native activity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Photo sees the result first; only when it returns false do channel and the bridge
		// receive it.
		if (!photo.onActivityResult(requestCode, resultCode, data)) {
			channel.onActivityResult(requestCode, resultCode, data);
			UnisdkNtGmBridge.ntOnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "native activity onRestart");
		super.onRestart();
		channel.onRestart();
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "native activity onStart");
		super.onStart();
		channel.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "native activity onResume");
		super.onResume();
		channel.onResume();
		setNavigationBarVisibility();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "native activity onPause");
		super.onPause();
		channel.OnPause();
		UnisdkNtGmBridge.ntOnPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "native activity onStop");
		super.onStop();
		channel.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "native activity onDestroy");
		// Ends the whole process, so all static fields, including instance and the cached
		// directory, are rebuilt by the next launch.
		System.exit(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "native activity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		channel.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			setNavigationBarVisibility();
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "native activity onBackPressed");
		// super is not called, so the default finish does not happen; channel alone handles the
		// key.
		channel.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "native activity onSaveInstanceState");
		super.onSaveInstanceState(outState);
		channel.onSaveInstanceState(outState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d(TAG, "native activity onNewIntent");
		super.onNewIntent(intent);
		channel.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "native activity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		channel.onConfigurationChanged(newConfig);
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grants) {
		// Permission results go only to PushManager, and super is not called.
		PushManager.onRequestPermissionsResult(requestCode, permission, grants);
	}

	@TargetApi(19)
	private void setNavigationBarVisibility() {
		// Hides the status and navigation bars and lays content out beneath them. Sticky immersive
		// mode exists from API 19; on older systems the bars return on the first touch until the
		// flags are set again.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		if (Build.VERSION.SDK_INT >= 19) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	/**
	 * Public with a single View parameter, the signature that android:onClick requires.
	 */
	public void onClickPatchRepair(View view) {
		Log.d(TAG, "onClickPatchRepair");
		Platform.OnPatcherRepair();
	}

	public static class ShowPathcerAlertRunnable implements Runnable {

		String _msg;
		String _title;

		public ShowPathcerAlertRunnable(String msg, String title) {
			_msg = msg;
			_title = title;
		}

		/**
		 * Replaces any alert already showing. OK reports 1 and Cancel reports 0 to
		 * Platform.OnPatcherAlert. Touches outside the dialog do not close it.
		 */
		@Override
		public void run() {
			if (alertdialog != null) {
				alertdialog.dismiss();
			}

			AlertDialog.Builder b = new AlertDialog.Builder(instance);
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Platform.OnPatcherAlert(1);
				}
			});
			b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Platform.OnPatcherAlert(0);
				}
			});
			b.setMessage(_msg).setTitle(_title);

			alertdialog = b.create();

			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.show();
		}
	}

	public static class ShowPathcerHintRunnable implements Runnable {

		String _tip;
		String _progress;

		public ShowPathcerHintRunnable(String tip, String progress) {
			_tip = tip;
			_progress = progress;
		}

		/**
		 * Runs on the UI thread via showPatcherHint and passes both strings to SplashDialog
		 * unchanged.
		 */
		@Override
		public void run() {
			SplashDialog.showPatcherHint(_tip, _progress);
		}
	}

	public static class ShowPathcerRepairRunnable implements Runnable {

		String _tip;

		public ShowPathcerRepairRunnable(String tip) {
			_tip = tip;
		}

		/**
		 * Runs on the UI thread via showPatcherRepair and passes the tip to SplashDialog
		 * unchanged.
		 */
		@Override
		public void run() {
			SplashDialog.showPatcherRepair(_tip);
		}
	}
}
