/*
 * Connects native game code to ShareMgr for sharing to four platforms. shareToFriend turns an app
 * type into a platform name, packs text, link and image fields into ShareArgs, and posts the share
 * to the UI thread. ShareMgr reports back through onShareEnd, which maps the platform name back to
 * the app type and forwards the result to NativeOnShareEnd. initialize() registers the listener
 * and publishes the shared instance.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntsharesdk.OnShareEndListener;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.ntsharesdk.ShareMgr;

public class Social implements OnShareEndListener {
	// ===========================================================
	// Static Variables
	// ===========================================================
	static {
		System.loadLibrary("Game");
	}

	// ===========================================================
	// Static Methods
	// ===========================================================
	public static native void NativeRegisterClass();
	/**
	 * Called for finished shares, and also with code 999 when an app type has no platform.
	 */
	public static native void NativeOnShareEnd(int app_type,
								int err_code,
								String fail_msg);
	public static Social getInstance() {
		Log.d("Social", "getSocial");
		if (Social.instance == null) {
			Log.d("Social", "instance is null");
		}
		return Social.instance;
	}

	// ===========================================================
	// Constants
	// ===========================================================
	public static final int SOCIAL_YIXIN = 1;
	public static final int SOCIAL_SINA_WEIBO = 2;
	public static final int SOCIAL_WEIXIN = 3;
	public static final int SOCIAL_QQ = 4;
	private static final String TAG = "Messiah Social";
	private static final int THUMB_SIZE = 150;
	private static final int MAX_SHARE_SIZE = 1280;

	// ===========================================================
	// Fields
	// ===========================================================
	public static Social instance = null;
	public Social(Activity act) {
		m_context = act;
		NativeRegisterClass();
	}

	/**
	 * Init Share
	 */
	public void initialize() {
		// The flag turns repeat calls into no-ops, so the listener is registered and the instance
		// is set only once.
		if (m_is_init == false) {
			ShareMgr.getInst().setShareEndListener(this);
			m_is_init = true;

			Social.instance = this;
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void onShareEnd(String platName, int errCode, ShareArgs args)
	{
		// A platform name outside the four known ones is dropped without reaching native code, so
		// -1 is never sent.
		int app_type = -1;
		if ("Yixin".equals(platName)) {
			app_type = SOCIAL_YIXIN;
		}
		else if ("Weibo".equals(platName)) {
			app_type = SOCIAL_SINA_WEIBO;
		}
		else if ("Weixin".equals(platName)) {
			app_type = SOCIAL_WEIXIN;
		}
		else if ("QQ".equals(platName)) {
			app_type = SOCIAL_QQ;
		}
		else {
			return;
		}

		int err_code = errCode;
		String fail_msg = "";
		// A null failure message is sent as an empty string, so native code always receives a
		// non-null string.
		String strFailMsg = args.getFailMsg();
		if (strFailMsg != null) {
			fail_msg = strFailMsg;
		}

		NativeOnShareEnd(app_type, err_code, fail_msg);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public String getSharePlatform(int app_type)
	{
		// Reverses the name check in onShareEnd. Any other number, including 0, returns null, and
		// shareToFriend reports that as unsupported.
		if (app_type == SOCIAL_YIXIN) {
			return "Yixin";
		}

		if (app_type == SOCIAL_SINA_WEIBO) {
			return "Weibo";
		}

		if (app_type == SOCIAL_WEIXIN) {
			return "Weixin";
		}

		if (app_type == SOCIAL_QQ) {
			return "QQ";
		}

		return null;
	}

	private Bitmap getThumbBitmap(Bitmap thumb)
	{
		if (thumb == null) {
			Log.d(TAG, "thumb empty");
			return null;
		}

		int border_length = THUMB_SIZE;
		Bitmap new_thumb = thumb;

		int w = thumb.getWidth();
		int h = thumb.getHeight();

		// Scales the image so its longer side becomes 150 px, keeping the aspect ratio: a 600x300
		// image gives scale 0.25 and becomes 150x75. An image already within 150 px is returned as
		// the same object.
		float scale = (float)border_length/Math.max(w,h);
		if (scale < 1.0f) {
			w = (int)(scale * w);
			h = (int)(scale * h);
			new_thumb = Bitmap.createScaledBitmap(thumb, w, h, true);
		}

		return new_thumb;
	}

	// 检测分享的图片，超过尺寸上限则缩小
	private Bitmap checkShareBitmap(Bitmap img)
	{
		if (img == null) {
			return null;
		}

		int border_length = MAX_SHARE_SIZE;
		int w = img.getWidth();
		int h = img.getHeight();

		// Applies the same rule with a 1280 px limit, so 2560x1440 becomes 1280x720. When the
		// image is scaled, the input bitmap is recycled.
		float scale = (float)border_length/Math.max(w,h);
		if (scale < 1.0f) {
			w = (int)(scale * w);
			h = (int)(scale * h);
			Bitmap new_img = Bitmap.createScaledBitmap(img, w, h, false);
			img.recycle();
			img = new_img;
		}

		return img;
	}

	public void shareToFriend(int app_type,
			  String title,
			  String message,
			  String image_path,
			  String image_url,
			  String link,
			  boolean cycle) {

		final String platName = getSharePlatform(app_type);
		if (platName == null) {
			NativeOnShareEnd(app_type, 999, "Do not support such share platform");
			return;
		}

		Log.d(TAG, "app_type:" + String.valueOf(app_type));
		Log.d(TAG,"title:" + title);
		Log.d(TAG,"message:" + message);
		Log.d(TAG,"image_path:" + image_path);
		Log.d(TAG,"image_url:" + image_url);
		Log.d(TAG,"link:" + link);
		Log.d(TAG,"cycle:" + String.valueOf(cycle));

		final ShareArgs args = new ShareArgs();
		args.setValue("title", title);
		args.setValue("text", message);

		boolean isSetImgData = false;
		if (image_path != null && !image_path.equals("")) {
			isSetImgData = true;
		}

		boolean isSetImgUrl = false;
		if (image_url != null && !image_url.equals("")) {
			isSetImgUrl = true;
		}

		boolean isSetUrl = false;
		if (link != null && !link.equals("")) {
			isSetUrl = true;
		}

		// 图片路径名需要图片的缩略图也要同时发送
		if (isSetImgData) {
			Log.d(TAG, "deal with image path----");
			Bitmap originImgBitmap = BitmapFactory.decodeFile(image_path);
			// The thumbnail is built before checkShareBitmap because that call may recycle
			// originImgBitmap. An unscaled thumbnail is the original itself, but such an image is
			// at most 150 px and so is never recycled. If decodeFile yields null, both bitmaps
			// stay null.
			Bitmap newThumb = getThumbBitmap(originImgBitmap);
			// 检测图片是否超过尺寸上限
			Bitmap newImgBitmap = checkShareBitmap(originImgBitmap);

			// The full image is sent only when neither an image URL nor a link is given, while the
			// thumbnail is sent whenever an image path is.
			if (!isSetImgUrl && !isSetUrl) {
				args.setValue("img_data", newImgBitmap);
			}
			args.setValue("thumb_data", newThumb);
		}

		if (isSetImgUrl) {
			Log.d(TAG, "deal with image url");
			args.setValue("img_url", image_url);
		}

		if (isSetUrl) {
			args.setValue("url", link);
		}

		// cycle sets to_blog for every platform except Weibo.
		if (cycle && (app_type != SOCIAL_SINA_WEIBO)) {
			args.setValue("to_blog", "1");
		}

		// The share is posted to the Activity's UI thread, so this method returns before the share
		// starts.
		m_context.runOnUiThread(new Runnable(){
			public void run()
			{
				ShareMgr.getInst().share(args, platName); // args是分享输入参数，platName是分享所在的平台名称
			}
		});
	}

	private boolean m_is_init = false;
	private Activity m_context;
}
