/*
 * One click listener is shared by the QQ and weixin login buttons. It matches the clicked view by
 * identity, reports 1 for the QQ button or 2 for the weixin button to the UIListener, and ignores
 * any other view.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import android.view.View;
import android.widget.Button;

/**
 * 监听UITool的按钮事件
 */
class ToolClickListener implements View.OnClickListener {

    final UITool tool;

    final Button qqButton;

    final UITool.UIListener listener;

    final Button weixinButton;

    ToolClickListener(UITool tool, Button qqButton, UITool.UIListener listener, Button weixinButton) {
        this.tool = tool;
        this.qqButton = qqButton;
        this.listener = listener;
        this.weixinButton = weixinButton;
    }

    @Override
    public void onClick(View v) {
        // 1: QQ登录, 2: 微信登录
        if (v == qqButton) {
            listener.callback(1);
        } else if (v == weixinButton) {
            listener.callback(2);
        }
    }
}
