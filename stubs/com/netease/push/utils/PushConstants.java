// Small working replacement for the push library (com.netease.pushclient / com.netease.push.utils),
// whose server cannot be had here. PushConstants: the broadcast actions, extras and preference names
// the replacement uses, and the month-day masks (bit d-1 = day d of the month).
package com.netease.push.utils;

public class PushConstants {
	/** Broadcast to the app's receiver when the device gets its id; extra EXTRA_DEVID. */
	public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
	/** Broadcast from AlarmManager when a local alarm is due; extras EXTRA_ID, EXTRA_TITLE, EXTRA_TEXT. */
	public static final String ACTION_ALARM = "com.netease.pushclient.ALARM";
	public static final String EXTRA_DEVID = "devid";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TEXT = "text";
	/** SharedPreferences file and key holding the device id. */
	public static final String PREFS_NAME = "netease_push";
	public static final String PREF_DEVID = "devid";
	/** Notification channel of the posted alarms (API 26+). */
	public static final String CHANNEL_ID = "push_notify";

	/** Mask of day d (1..31) of the month; 0 outside that range. */
	public static int MONTH_DAY(int d) {
		return d >= 1 && d <= 31 ? 1 << (d - 1) : 0;
	}

	/** Mask of days a..b of the month (clamped to 1..31; 0 when a > b). */
	public static int MONTH_DAY_RANGE(int a, int b) {
		int mask = 0;
		for (int d = Math.max(a, 1); d <= Math.min(b, 31); d++) {
			mask |= 1 << (d - 1);
		}
		return mask;
	}
}
