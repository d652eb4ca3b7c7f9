/*
 * Full-width popup that wraps the login view and places it along the bottom of the activity's
 * content view, lifted by one hundredth of the display height.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * 登录浮动窗口
 */
public class LoginWindow extends PopupWindow {
    private Activity activity;

    public LoginWindow(Activity activity, View contentView) {
        super(contentView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        this.activity = activity;
    }

    public void show() {
        if (!isShowing()) {
            // Integer division truncates, so a 1920-pixel-high display gives an offset of 19
            // pixels.
            int Y = (activity.getWindow().getWindowManager().getDefaultDisplay().getHeight()) / 100;
            setOutsideTouchable(false);
            showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, Y);
        }
    }
}
