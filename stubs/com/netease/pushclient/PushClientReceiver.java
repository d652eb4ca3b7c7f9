// Small working replacement for the push library (com.netease.pushclient / com.netease.push.utils),
// whose server cannot be had here. PushClientReceiver: the app's receiver base; a new device id goes to
// onGetNewDevId, a due alarm to onReceiveNotifyMessage (default: post a notification), after which a
// repeating alarm is scheduled again.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;

public class PushClientReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (PushConstants.ACTION_NEW_DEVID.equals(action)) {
			onGetNewDevId(ctx, intent.getStringExtra(PushConstants.EXTRA_DEVID));
		} else if (PushConstants.ACTION_ALARM.equals(action)) {
			String id = intent.getStringExtra(PushConstants.EXTRA_ID);
			onReceiveNotifyMessage(ctx, new NotifyMessage(id,
					intent.getStringExtra(PushConstants.EXTRA_TITLE), intent.getStringExtra(PushConstants.EXTRA_TEXT)));
			NativePushManager.alarmFired(ctx, id);
		}
	}

	public void onGetNewDevId(Context ctx, String newDevId) {
	}

	/** Posts the message as a notification (notification id = the alarm id's hashCode). */
	@SuppressWarnings("deprecation")
	public void onReceiveNotifyMessage(Context ctx, NotifyMessage msg) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null || msg == null) {
			return;
		}
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(PushConstants.CHANNEL_ID, "Notifications",
					NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(ctx, PushConstants.CHANNEL_ID);
		} else {
			b = new Notification.Builder(ctx);
		}
		int icon = ctx.getApplicationInfo().icon;
		b.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(msg.getTitle())
				.setContentText(msg.getText())
				.setAutoCancel(true);
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (launch != null) {
			b.setContentIntent(PendingIntent.getActivity(ctx, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(msg.getId() == null ? 0 : msg.getId().hashCode(), b.build());
	}
}
