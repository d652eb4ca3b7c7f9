/*
 * Exercises Photo's picking flow under Robolectric against the game activity inherited from
 * GameTest. choose() plants stale capture and crop files, starts selectPhoto and returns the
 * chooser dialog. The camera and library branches then expect an android-crop request, which
 * cropStarted checks, and cropped() feeds the crop result back through the activity's
 * onActivityResult. Each finished crop is expected to leave photo.jpg beside the capture file,
 * delete the capture and crop files, and report the path and size through the inherited natives
 * list. The capture and crop fields are only set by choose(), so every test that needs them calls
 * it first.
 */
package com.netease.game;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.netease.hsmyj.R;
import com.netease.messiah.Photo;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Photo picking by camera or library, android-crop, the scaled JPEG. */
public class PhotoTest extends GameTest {
	/**
	 * Paths Photo is expected to use for the camera shot and for the crop output; both are set by
	 * choose().
	 */
	private File capture, crop;

	/**
	 * Writes a blank w×h JPEG at quality 90, creating the parent folders first so the write does
	 * not fail when the capture folder is missing.
	 */
	static void jpeg(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * The files are written before selectPhoto, so the assertion after idle() shows that starting
	 * a pick deletes leftovers from an earlier one. The newest dialog Robolectric has seen is the
	 * chooser.
	 */
	private AlertDialog choose() throws Exception {
		capture = new File(MessiahNativeActivity.getAppFileDirectory(), "LocalData/capture_img/messiah_capture.jpg");
		crop = new File(game.getCacheDir(), "cropped");
		jpeg(capture, 8, 8);
		jpeg(crop, 8, 8);
		Photo.getInstance().selectPhoto();
		idle();
		assertFalse(capture.exists() || crop.exists());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Takes the next activity started for a result and checks that it is the crop request: its
	 * request code, CropImageActivity as the target, the expected source, the crop file as output
	 * and a 1:1 aspect. The two aspect extras are multiplied, so a missing one (default 0) gives 0
	 * and fails, and only 1×1 or -1×-1 gives 1.
	 */
	private Intent cropStarted(Uri source) {
		IntentForResult c = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, c.requestCode);
		assertEquals(CropImageActivity.class.getName(), c.intent.getComponent().getClassName());
		assertEquals(source, c.intent.getData());
		assertEquals(Uri.fromFile(crop), Crop.getOutput(c.intent));
		assertEquals(1, c.intent.getIntExtra("aspect_x", 0) * c.intent.getIntExtra("aspect_y", 0));
		return c.intent;
	}

	/**
	 * Delivers a crop result the way the activity receives one, so the code under test takes the
	 * same route as on a device.
	 */
	private void cropped(int resultCode, Intent data) {
		game.onActivityResult(Crop.REQUEST_CROP, resultCode, data);
	}

	@Test
	public void selectPhotoBeforeAppDirAnswersEmpty() {
		// Without the setup that choose() does, selectPhoto is expected to answer at once with an
		// empty path (hence the double space) and 0 0, and to show no dialog.
		Photo.getInstance().selectPhoto();
		assertEquals(Arrays.asList("OnGetPhotoPathCallback  0 0"), natives);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cameraThenCrop() throws Exception {
		// Registered so that the media scan of the capture path can be checked after the camera
		// starts.
		EngineServicesTest.Media.register();
		AlertDialog d = choose();
		assertEquals(game.getString(R.string.messiah_pick_image), shadowOf(d).getTitle());
		// Buttons and labels are checked in pairs: positive is the camera, neutral the library and
		// negative cancel.
		int[] ids = { BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE };
		int[] texts = { R.string.messiah_pick_from_camera, R.string.messiah_pick_from_library, R.string.messiah_cancel };
		for (int i = 0; i < 3; i++)
			assertEquals(game.getString(texts[i]), d.getButton(ids[i]).getText().toString());
		d.getButton(BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult cam = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		assertEquals(capture.getPath(), EngineServicesTest.Media.scanned);
		// The capture is rewritten at 64×48, as if the camera had saved a photo, before the result
		// with null data is delivered.
		jpeg(capture, 64, 48);
		game.onActivityResult(cam.requestCode, RESULT_OK, null);
		Intent cropIntent = cropStarted(Uri.fromFile(capture));

		// Runs the real android-crop activity on the intent Photo built, so the crop output is
		// made by the library and not faked.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
		// Done is clicked again after each 50 ms sleep and looper idle until the activity is
		// finishing, for at most 100 rounds (about 5 s).
		for (int i = 0; i < 100 && !cropper.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
			done.performClick();
		}
		// The cropper's own result code and intent are handed back to the game activity.
		cropped(shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		File photo = new File(capture.getParentFile(), "photo.jpg");
		// The callback carries the saved photo's path and the size of the cropped image, and the
		// file checks show that only photo.jpg survives.
		assertEquals(Arrays.asList("OnGetPhotoPathCallback " + photo + " 38 38"), natives);
		assertTrue(photo.exists() && !capture.exists() && !crop.exists());
	}

	@Test
	public void libraryThenCropAndCancel() throws Exception {
		// Neutral picks from the library: REQUEST_PICK with ACTION_GET_CONTENT is expected, and
		// the returned content Uri then goes straight to the crop step as its source.
		choose().getButton(BUTTON_NEUTRAL).performClick();
		idle();
		IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		game.onActivityResult(Crop.REQUEST_PICK, RESULT_OK, new Intent().setData(picked));
		cropStarted(picked);
		// A second choose() followed by cancel must start no activity at all.
		choose().getButton(BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		// A request code that Photo does not own is expected to be left unhandled, so the call
		// returns false.
		assertFalse(Photo.getInstance().onActivityResult(4242, RESULT_OK, null));
	}

	@Test
	public void cropResultScaledToLimitWithQuality() throws Exception {
		choose();
		File photo = new File(capture.getParentFile(), "photo.jpg");
		// Only EXTRA_OUTPUT is set on the result intent; the crop file it names is the one that
		// gets scaled.
		Intent out = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(crop));
		jpeg(crop, 640, 480);
		cropped(RESULT_OK, out);
		// With no limit set, a 640×480 crop keeps its size; the log line adds the JPEG quality
		// used, 92 here.
		assertTrue(logged("Messiah Photo", photo + " 640 480 92 "));
		Photo.getInstance().setMaxClipSize(400, 300);
		// These calls, with a zero or negative side, are expected to be ignored, since the next
		// result still keeps the 400×300 limit.
		Photo.getInstance().setMaxClipSize(0, 50);
		Photo.getInstance().setMaxClipSize(50, -1);
		// The capture file is recreated so that the final check shows the second crop also deletes
		// it.
		jpeg(capture, 8, 8);
		// A 900×900 crop is expected to come out at exactly 400×300 with quality 70, which the
		// decode below confirms from the file itself.
		jpeg(crop, 900, 900);
		cropped(RESULT_OK, out);
		assertTrue(logged("Messiah Photo", photo + " 400 300 70 "));
		assertEquals(Arrays.asList("OnGetPhotoPathCallback " + photo + " 640 480",
				"OnGetPhotoPathCallback " + photo + " 400 300"), natives);
		try (FileInputStream in = new FileInputStream(photo)) {
			Bitmap b = BitmapFactory.decodeStream(in);
			assertEquals("400x300", b.getWidth() + "x" + b.getHeight());
		}
		assertFalse(capture.exists() || crop.exists());
	}

	@Test
	public void cropErrorAndUndecodableReportNothing() throws Exception {
		choose();
		// A RESULT_ERROR crop logs the message of the exception passed in the "error" extra.
		cropped(Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("bad")));
		assertTrue(logged("Messiah Photo", "Photo Crop Error: bad"));
		// An empty crop file cannot be decoded: no callback is expected, and the crop file is left
		// where it was.
		new FileOutputStream(crop).close();
		cropped(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(crop)));
		assertTrue(natives.isEmpty() && crop.exists());
	}
}
