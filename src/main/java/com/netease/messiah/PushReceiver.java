/*
 * Receives push client events. An incoming notification message is logged and then passed on to
 * PushClientReceiver's own handling, while a new device id is only logged and the superclass is
 * not called.
 */
package com.netease.messiah;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

/**
 * push收到的消息将发送到此
 */
public class PushReceiver extends PushClientReceiver {
	private static final String TAG = "Messiah Push";

	/**
	 * 通告栏消息到来时触发
	 */
	@Override
	public void onReceiveNotifyMessage(Context ctx, NotifyMessage notifyMessage) {
		Log.i(TAG, "onReceiveNotifyMessage");
		Log.d(TAG, "notifyMessage=" + notifyMessage);
		super.onReceiveNotifyMessage(ctx, notifyMessage);
	}

	@Override
	public void onGetNewDevId(Context ctx, String newDevId) {
		Log.d(TAG, "onGetNewDevId");
		Log.d(TAG, "regid:" + newDevId);
	}
}
