/*
 * Lets native code get a photo from the camera or the gallery, cropped square, downscaled and
 * saved as JPEG. The constructor stores the activity and singleton and derives the capture request
 * code. initPath enables the feature once its directories exist and sets the capture and crop
 * files. selectPhoto shows a dialog that starts either the camera or the crop library's image
 * picker. The host activity must forward results to onActivityResult, which starts a square crop
 * after capture or pick, then on the crop result decodes, scales and compresses the image to
 * photo.jpg and reports its path and size through OnGetPhotoPathCallback.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.netease.hsmyj.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
	/**
	 * Receives the saved JPEG path and its final width and height; selectPhoto sends ("", 0, 0)
	 * when the feature is disabled.
	 */
	public static native void OnGetPhotoPathCallback(String path, int width, int height);
	
	public static Photo instance = null;
	/**
	 * Static so that the static initPath can reach the activity; the constructor overwrites it.
	 */
	private static Activity m_activity = null;
	/**
	 * Set by initPath to the writable root plus "/LocalData/capture_img"; photo.jpg is written
	 * here.
	 */
	private String m_pick_root = null;
	/**
	 * The camera writes into this file under the pick root; the crop result goes to "cropped" in
	 * the cache dir. Both stay null until initPath succeeds.
	 */
	private File m_captureFile = null;
	private File m_cropFile = null;
	private boolean m_enable = false;
	/**
	 * Upper bounds for the output size, 1024x1024 unless setMaxClipSize changes them.
	 */
	private int m_maxWidth = 1024;
	private int m_maxHeight = 1024;
	/**
	 * Replaced in the constructor by a value derived from the object's hash code.
	 */
	private int REQUEST_CAPTURE = 1;
	
	static {
        System.loadLibrary("Game");
    }
	
	/**
	 * Returns a power of two that keeps the halved image at or above the requested size. Example:
	 * 4000x3000 for 1024x1024 gives halves 2000x1500; 2000/1 and 1500/1 both pass, so 2; 1500/2 =
	 * 750 fails, so 2. If only one dimension exceeds its bound, the result stays 1.
	 */
	static private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight && width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));
		return inSampleSize;
	}
	
	/**
	 * Two decode passes: the first only measures and picks the sample size, the second decodes for
	 * real. The stream is reopened because the first pass consumes it. Returns null when the data
	 * cannot be decoded.
	 */
	static public Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		InputStream in = context.getContentResolver().openInputStream(uri);
	    
		// first pass only reads the image bounds
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		bm = BitmapFactory.decodeStream(in, null, options);
		in.close();
	
		return bm;
	}
	
	public static Photo getInstance() {
		Log.d("Messiah Photo", "getInstance");
		if (instance == null)
			Log.d("Messiah Photo", "instance is null");
		return instance;
	}
	
	public Photo(Activity act) {
		m_activity = act;
		instance = this;
		// onActivityResult checks this code before the crop library's pick and crop codes.
		REQUEST_CAPTURE = Math.abs(hashCode());
		Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));
	}
	
	public void initialize() {
		NativeRegisterClass();
	}
	
	/**
	 * Both values must be positive; otherwise the call changes nothing.
	 */
	public void setMaxClipSize(int w, int h) {
		if (w > 0 && h > 0) { 
			m_maxWidth = w;
			m_maxHeight = h;
		}
	}
	
	
	/**
	 * Returns true for any of the three request codes it owns, whatever the result code, so the
	 * host can skip its own handling.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		if (requestCode == REQUEST_CAPTURE) { 
			ret = true;
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			if (resultCode == Activity.RESULT_OK) {
				Log.d("Messiah Photo", String.format("Photo CAPTURE: " + m_captureFile.getAbsolutePath() + "; " +
						 m_cropFile.getAbsolutePath()));
				// The crop starts only if the camera actually wrote the capture file.
				if (m_captureFile.exists() && m_cropFile != null) {
					final Uri outputUri = Uri.fromFile(m_captureFile);
					final Uri cropUri = Uri.fromFile(m_cropFile);
					if (outputUri != null && cropUri != null) {
						// Crops the capture into the crop file with a square aspect; its result
						// returns with Crop.REQUEST_CROP.
						Crop crop = new Crop(outputUri);
						if (crop != null) crop = crop.output(cropUri);
						if (crop != null) crop = crop.asSquare();
						if (crop != null) crop.start(m_activity);
					}
				}
			}
		} else if (requestCode == Crop.REQUEST_PICK) { 
			ret = true;
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			if (resultCode == Activity.RESULT_OK) {
				Log.d("Messiah Photo", String.format("Photo PICK: " + m_cropFile.getAbsolutePath()));
				try {
					if (m_cropFile != null && data != null) {
						// The picked image's URI comes from the result intent, not from the
						// capture file.
						final Uri sourceUri = data.getData();
						final Uri cropUri = Uri.fromFile(m_cropFile);
						if (sourceUri != null && cropUri != null) {
							Crop crop = new Crop(sourceUri);
							if (crop != null) crop = crop.output(cropUri);
							if (crop != null) crop = crop.asSquare();
							if (crop != null) crop.start(m_activity);
						}
					}
				} catch (Exception excep) {
					excep.printStackTrace();
				}
			}
		} else if (requestCode == Crop.REQUEST_CROP) {
			ret = true;
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			if (resultCode == Activity.RESULT_OK) {
				try {
					final Uri uri = Crop.getOutput(data);
					Bitmap newBitmap = decodeSampledBitmapFromUri(m_activity, uri, 
																  m_maxWidth, m_maxHeight);
					// If the cropped image cannot be decoded, the request counts as handled but no
					// callback is made.
					if (newBitmap == null) {
						return true;
					}
					// Any earlier photo.jpg is deleted first so the new output replaces it.
					File f = new File(m_pick_root, "photo.jpg");
					if (f.exists()) f.delete();
					String path = f.getAbsolutePath();
					int width = newBitmap.getWidth();
					int height = newBitmap.getHeight();
					// Estimated byte size, used only for the log; getByteCount exists only from
					// API 12, so older systems multiply row bytes by height.
					int roughBytes = Build.VERSION.SDK_INT < 12 ? newBitmap.getRowBytes() * newBitmap.getHeight() : newBitmap.getByteCount();
					Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, roughBytes));
					// Each dimension is clamped separately. Example: a 2000x2000 crop with
					// 1024x1024 bounds samples at 1 (half is 1000) and is then clamped to
					// 1024x1024.
					if (width > m_maxWidth) width = m_maxWidth;
					if (height > m_maxHeight) height = m_maxHeight;
					
					// JPEG quality falls from 100 towards 70 as the output grows beyond 256x256
					int quality = 100;
					// Quality stays 100 if either bound is 256 or less. With 1024x1024 bounds, a
					// 1024x1024 output gives 1 + 0.3 x (65536 - 1048576) / (1048576 - 65536) =
					// 0.7, i.e. 70; a 512x512 output gives 1 - 0.06, i.e. 94; 256x256 or smaller
					// clamps to 100.
					if (m_maxWidth > 256 && m_maxHeight > 256) {
						quality = (int)(100.0 * Math.min(1.0, Math.max(0.7,  
													1.0 + 0.3 / ((double)(m_maxWidth * m_maxHeight) - 256.0 * 256.0) *
													(256.0 * 256.0 - (double)(width * height)))));
					}
					
					Bitmap b = Bitmap.createScaledBitmap(newBitmap, width, height, true);
					// The decoded bitmap is recycled only when scaling returned a different
					// object, so the bitmap about to be compressed is never recycled here.
					if (newBitmap != null && !newBitmap.equals(b) && !newBitmap.isRecycled()) newBitmap.recycle();
					FileOutputStream out = new FileOutputStream(f);
					b.compress(Bitmap.CompressFormat.JPEG, quality, out);
					if (b != null && !b.isRecycled()) b.recycle();
					Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, quality, out.getChannel().size()));
					out.close();
					// Called after the file is closed, with the clamped width and height rather
					// than the decoded ones.
					OnGetPhotoPathCallback(path, width, height);
					
					// The temporary capture and crop files are removed only after a successful
					// save.
					if (m_captureFile.exists()) {
						m_captureFile.delete();
					}
		            if (m_cropFile.exists()) {
		            	m_cropFile.delete();
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				Log.d("Messiah Photo", String.format("Photo Crop Error: " + Crop.getError(data).getMessage()));
			}
		}
		return ret;
	}
	
	public void selectPhoto() {
		Log.d("Messiah Photo", String.format("Photo selectPhoto"));
		
		// When initPath has not enabled the feature, native code is answered at once with an empty
		// path and zero size.
		if (!m_enable) {
			OnGetPhotoPathCallback("", 0, 0);
			return;
		}
		
		// The dialog cannot be dismissed by tapping outside, so it closes only through one of its
		// three buttons.
		final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity)
		.setTitle(R.string.messiah_pick_image)
		.setIcon(R.drawable.ic_launcher)
		.setCancelable(false)
		.setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ensures the capture directory exists before the camera is told, via
				// EXTRA_OUTPUT, to write to the capture file's URI.
				if (!m_captureFile.exists()) {
					m_captureFile.getParentFile().mkdirs();
				}
				Uri outputUri = Uri.fromFile(m_captureFile);
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
				m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
			}
		}).setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library"));
				// Starts the crop library's gallery picker, whose result returns with
				// Crop.REQUEST_PICK.
				Crop.pickImage(m_activity);
			}
		}).setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		
		// The builder is prepared on the calling thread, but leftover temporary files are deleted
		// and the dialog is shown on the UI thread.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	            if (m_cropFile.exists()) {
	            	m_cropFile.delete();
	            }
	            if (m_captureFile.exists()) {
	            	m_captureFile.delete();
	            }
				builder.create().show();
			}
		});
		
	}
	/**
	 * Static and requires a constructed Photo, since it writes to Photo.instance. The feature is
	 * enabled only if both the pick root and the cache dir exist or can be created. Example:
	 * writable path "W" gives pick root "W/LocalData/capture_img".
	 */
	public static void initPath(String writablePath) {
		Photo.instance.m_enable = true;
		Photo.instance.m_pick_root = writablePath + "/LocalData/capture_img";
		Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", Photo.instance.m_pick_root));
		File rootPath = new File(Photo.instance.m_pick_root);
		if (!rootPath.exists()) {
			rootPath.mkdirs();
			if (!rootPath.exists()) {
				Photo.instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", rootPath.getPath()));
			}
		}
		if (!m_activity.getCacheDir().exists()) {
			m_activity.getCacheDir().mkdirs();
			if (!m_activity.getCacheDir().exists()) {
				Photo.instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
			}
		}
		// The capture and crop files are assigned only when enabled, so the paths that use them
		// are reached only after a successful call.
		if (Photo.instance.m_enable) {
			Photo.instance.m_captureFile = new File(rootPath, "messiah_capture.jpg");
			Photo.instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
		}
	} 
	public static native void NativeRegisterClass();
}
