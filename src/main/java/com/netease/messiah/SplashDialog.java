/*
 * Shows a full-screen splash image in a dialog that neither the back key nor outside touches can
 * close, with three text lines for patch messages. init() builds the dialog through Builder, shows
 * it and keeps it in a static field until removeSpalsh() dismisses it. Builder.create also stores
 * the three TextViews in static fields, so showPatcherHint and showPatcherRepair work only after
 * init() has run, since the fields are null before that.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hsmyj.R;

/**
 * @Description 启动闪屏的Dialog自定布局
 */
public class SplashDialog extends Dialog {
    /**
     * Held so that removeSpalsh can dismiss the dialog, and null when no splash is showing.
     */
    private static SplashDialog instance = null;
    private static TextView mPatchtip = null;
    private static TextView mPatchprogress = null;
    private static TextView mPatchrepair = null;

    public SplashDialog(Context context) {
        super(context);
    }

    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }
    public static void init(Activity ac, Bitmap bitmap) {
        Builder builder = new Builder(ac);
        builder.setImage(bitmap);
        // Passing true picks the black fullscreen theme.
        instance = builder.create(true);
        instance.setCanceledOnTouchOutside(false);
        // Keeps the display on while the splash is shown.
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance.show();
    }

    //屏蔽手机返回键
    @Override
    public void onBackPressed() {
    }

    public static void removeSpalsh() {
        if(instance != null) {
            instance.dismiss();
            // Clearing the field makes a second call a no-op, while the three TextView fields are
            // left as they are.
            instance = null;
        }
    }
    //显示更新包更新提示
    public static void showPatcherHint(String message, String progress) {
        mPatchprogress.setText(progress);
        mPatchtip.setText(message);
    }
    //显示更新包修复情况
    public static void showPatcherRepair(String message) {
        mPatchrepair.setText(message);
    }
	 
    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private Bitmap image;

        public Builder(Context context) {
            this.context = context;
        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap bitmap) {
            image = bitmap;
        }
        /**
         * Create the custom dialog
         */
        public SplashDialog create(boolean translucent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SplashDialog dialog;
            if (translucent) {
                dialog = new SplashDialog(context,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            } else {
                dialog = new SplashDialog(context,
                        android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            }
            View layout = inflater.inflate(R.layout.splashdialog, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            // set the splash image
            ImageView img = (ImageView) layout.findViewById(R.id.img_splash);
            img.setImageBitmap(getImage());
            //显示更新包修复提示,增加偏移量根据背景图片位置
            int BKH = image.getHeight();
            RelativeLayout.LayoutParams tipLps;
            tipLps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipLps.setMargins(0, (int) (BKH*0.65), 0, 0);
            tipLps.alignWithParent = true;
            tipLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
            TextView mpatch = (TextView) layout.findViewById(R.id.patchtip);
            mpatch.setLayoutParams(tipLps);
            mPatchtip = mpatch;
            // A new LayoutParams object is needed because the first one is now attached to the tip
            // view.
            tipLps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipLps.setMargins(0, (int) (BKH*0.7), 0, 0);
            tipLps.alignWithParent = true;
            tipLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
            TextView mpatchProgress = (TextView) layout.findViewById(R.id.patchprogress);
            mpatchProgress.setLayoutParams(tipLps);
            mPatchprogress = mpatchProgress;
            // The repair text keeps the position given by the layout file.
            mPatchrepair = (TextView) layout.findViewById(R.id.patchrepair);
            return dialog;
        }
    }
}
