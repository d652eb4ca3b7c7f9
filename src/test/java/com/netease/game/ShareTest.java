/*
 * Calls Social.shareToFriend for each platform constant and checks the NativeOnShareEnd lines that
 * each share reports. Platforms that return through an entry activity are finished by answer(),
 * which builds that activity on the intent the share started, optionally with an error code and
 * message. The second test puts a listener on ShareMgr that captures the ShareArgs each share
 * builds, then checks image scaling, the blog flag and the handling of unknown platforms.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.netease.hsmyj.yykj.wbapi.WBShareActivity;
import com.netease.hsmyj.yykj.wxapi.WXEntryActivity;
import com.netease.hsmyj.yykj.yxapi.YXEntryActivity;
import com.netease.messiah.Social;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.ntsharesdk.ShareMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Social.shareToFriend through the share replacement and this app's entry activities. */
public class ShareTest extends GameTest {
	/** Builds the entry activity the share started, as the platform app's return would. */
	private Activity answer(Class<? extends Activity> entry, int code, String msg) {
		// The intent the share started is reused as the entry activity's launch intent. errCode
		// and failMsg are added only when a message is given; without them the test expects code 0
		// to be reported.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(entry.getName(), i.getComponent().getClassName());
		if (msg != null) {
			i.putExtra("errCode", code).putExtra("failMsg", msg);
		}
		return Robolectric.buildActivity(entry, i).setup().get();
	}

	@Test
	public void shareEndsThroughEachPlatform() {
		Social s = Social.getInstance();
		s.shareToFriend(Social.SOCIAL_YIXIN, "t", "m", "", "", "http://a", false);
		idle();
		// Each entry activity is expected to finish itself once it has handled the answer.
		assertTrue(answer(YXEntryActivity.class, 0, null).isFinishing());
		s.shareToFriend(Social.SOCIAL_SINA_WEIBO, "t", "m", "", "", "http://a", false);
		idle();
		assertTrue(answer(WBShareActivity.class, 0, null).isFinishing());
		s.shareToFriend(Social.SOCIAL_WEIXIN, "t", "m", "", "", "http://a", false);
		idle();
		// Code -2 with "denied" is expected to reach the native side unchanged, as "3 -2 denied".
		assertTrue(answer(WXEntryActivity.class, -2, "denied").isFinishing());
		s.shareToFriend(Social.SOCIAL_QQ, "t", "m", "", "", "http://a", false);
		idle();
		s.onShareEnd(new String("QQ"), 0, new ShareArgs()); // a platform name built at run time
		// Platform numbers follow the order of the shares; 4 is expected twice, once for the QQ
		// share and once for the direct onShareEnd call.
		assertEquals(Arrays.asList("NativeOnShareEnd 1 0 ", "NativeOnShareEnd 2 0 ", "NativeOnShareEnd 3 -2 denied",
				"NativeOnShareEnd 4 0 ", "NativeOnShareEnd 4 0 "), natives);
	}

	private File png(int w, int h) throws Exception {
		// Named by width in the cache folder, so files of two sizes can exist side by side.
		File f = new File(game.getCacheDir(), w + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Reads a Bitmap value from the args as "WxH", or null when the key has no value.
	 */
	private static String size(ShareArgs a, String key) {
		Bitmap b = (Bitmap) a.getValue(key);
		return b == null ? null : b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void unknownPlatformsImagesAndBlogFlag() throws Exception {
		Social s = Social.getInstance();
		List<ShareArgs> shared = new ArrayList<>();
		// The listener records each ShareArgs and then forwards to Social, so shares still report
		// to the native side as usual.
		ShareMgr.getInst().setShareEndListener((p, c, a) -> {
			shared.add(a);
			s.onShareEnd(p, c, a);
		});
		// Platform 9 has no mapping: the native side is expected to get 999 with a message, and
		// the listener never sees the share. The "Line" end is expected to be dropped without any
		// native line.
		s.shareToFriend(9, "t", "m", "", "", "", false);
		s.onShareEnd("Line", 0, new ShareArgs());
		idle();
		assertTrue(shared.isEmpty());
		assertEquals(Arrays.asList("NativeOnShareEnd 9 999 Do not support such share platform"), natives);

		String big = png(2000, 1000).getPath(), small = png(100, 50).getPath();
		// A 2000×1000 image sent to the blog is expected to become a 150×75 thumbnail and a
		// 1280×640 image, both keeping the 2:1 shape, with to_blog "1".
		s.shareToFriend(Social.SOCIAL_QQ, "t", "m", big, "", "", true);
		// A 100×50 image is expected not to be enlarged: it becomes the thumbnail as it is, with
		// no separate image data.
		s.shareToFriend(Social.SOCIAL_QQ, "t", "m", small, "", "http://a", false);
		s.shareToFriend(Social.SOCIAL_SINA_WEIBO, "t", "m", small, "http://i", "", true);
		idle();
		// The Weibo share starts its entry activity; building that activity here lets the share
		// end, which gives shared its third entry.
		answer(WBShareActivity.class, 0, null);
		ShareArgs a = shared.get(0);
		assertEquals(Arrays.asList("150x75", "1280x640", "1"),
				Arrays.asList(size(a, "thumb_data"), size(a, "img_data"), a.getValue("to_blog")));
		a = shared.get(1);
		assertEquals(Arrays.asList("100x50", null, null, "http://a"),
				Arrays.asList(size(a, "thumb_data"), size(a, "img_data"), a.getValue("to_blog"), a.getValue("url")));
		a = shared.get(2);
		assertEquals(Arrays.asList("100x50", null, null, "http://i"),
				Arrays.asList(size(a, "thumb_data"), size(a, "img_data"), a.getValue("to_blog"), a.getValue("img_url")));
	}
}
