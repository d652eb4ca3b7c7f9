// Small working replacement for the push library (com.netease.pushclient / com.netease.push.utils),
// whose server cannot be had here. NativePushManager: local alarms kept by id in memory; a started one
// is scheduled with AlarmManager as a broadcast (ACTION_ALARM, extras id/title/text) to the app's
// receiver, which shows it and has a repeating alarm scheduled again. Times are wall-clock (Calendar)
// and computed in the alarm's time zone. The last repeat or once setter called decides the rule.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.push.utils.PushConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NativePushManager {
	private static final String TAG = "NativePushManager";

	static class Alarm {
		String title, text, action;
		int hour, minute, second;
		TimeZone tz = TimeZone.getDefault();
		int weekMask;   // bit 0 Monday .. bit 6 Sunday
		int monthMask;  // bit d-1 = day d, or with backwards bit 0 = the month's last day
		boolean backwards;
		boolean once;
		long onceAt = -1; // millis; -1 = the next time of day hour:minute:second
		boolean started;
		long due;         // the time last scheduled
	}

	private static final Map<String, Alarm> alarms = new HashMap<>();

	private static long now() {
		return Calendar.getInstance().getTimeInMillis();
	}

	public static synchronized boolean newAlarm(String id, String title, String text, String action) {
		Alarm old = alarms.get(id);
		if (old != null) {
			cancel(PushManager.getContext(), id, old);
		}
		Alarm a = new Alarm();
		a.title = title;
		a.text = text;
		a.action = action;
		alarms.put(id, a);
		return true;
	}

	public static synchronized boolean setAlarmTime(String id, int hour, int minute, int second, String tz) {
		Alarm a = alarms.get(id);
		if (a == null) {
			return false;
		}
		a.hour = hour;
		a.minute = minute;
		a.second = second;
		a.tz = tz == null || tz.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
		return true;
	}

	public static synchronized boolean setWeekRepeat(String id, int mask) {
		Alarm a = rule(id);
		if (a == null) {
			return false;
		}
		a.weekMask = mask;
		return true;
	}

	public static synchronized boolean setMonthRepeat(String id, int mask) {
		Alarm a = rule(id);
		if (a == null) {
			return false;
		}
		a.monthMask = mask;
		return true;
	}

	public static synchronized boolean setMonthRepeatBackwards(String id, int mask) {
		Alarm a = rule(id);
		if (a == null) {
			return false;
		}
		a.monthMask = mask;
		a.backwards = true;
		return true;
	}

	public static synchronized boolean setOnce(String id, int hour, int minute, int second) {
		Alarm a = rule(id);
		if (a == null) {
			return false;
		}
		a.hour = hour;
		a.minute = minute;
		a.second = second;
		a.once = true;
		return true;
	}

	public static synchronized boolean setOnceLater(String id, int seconds) {
		return onceAt(id, now() + seconds * 1000L);
	}

	public static synchronized boolean setOnceUnixtime(String id, int unixSeconds) {
		return onceAt(id, unixSeconds * 1000L);
	}

	private static boolean onceAt(String id, long millis) {
		Alarm a = rule(id);
		if (a == null) {
			return false;
		}
		a.once = true;
		a.onceAt = Math.max(0, millis);
		return true;
	}

	/** The alarm with its repeat / once rule cleared, or null for an unknown id. */
	private static Alarm rule(String id) {
		Alarm a = alarms.get(id);
		if (a != null) {
			a.weekMask = 0;
			a.monthMask = 0;
			a.backwards = false;
			a.once = false;
			a.onceAt = -1;
		}
		return a;
	}

	/** Schedules the alarm's next due time (>= now); false if none is due or init has not run. */
	public static synchronized boolean startAlarm(String id) {
		Alarm a = alarms.get(id);
		Context ctx = PushManager.getContext();
		if (a == null || ctx == null) {
			return false;
		}
		long t = nextTime(a, now());
		if (t < 0) {
			Log.i(TAG, "startAlarm " + id + ": no due time");
			return false;
		}
		schedule(ctx, id, a, t);
		return true;
	}

	public static synchronized boolean stopPush(String id) {
		Alarm a = alarms.get(id);
		if (a == null) {
			return false;
		}
		cancel(PushManager.getContext(), id, a);
		return true;
	}

	public static synchronized boolean removeAlarm(String id) {
		Alarm a = alarms.remove(id);
		if (a == null) {
			return false;
		}
		cancel(PushManager.getContext(), id, a);
		return true;
	}

	public static synchronized boolean removeAllAlarms() {
		Context ctx = PushManager.getContext();
		for (String id : new ArrayList<>(alarms.keySet())) {
			cancel(ctx, id, alarms.remove(id));
		}
		return true;
	}

	/** Called by the receiver after an alarm fired: a once alarm is dropped, a repeating one rescheduled. */
	static synchronized void alarmFired(Context ctx, String id) {
		Alarm a = id == null ? null : alarms.get(id);
		if (a == null || !a.started) {
			return;
		}
		if (a.once) {
			alarms.remove(id);
			return;
		}
		Context c = PushManager.getContext();
		long t = nextTime(a, Math.max(now(), a.due + 1));
		if (t < 0) {
			a.started = false;
		} else {
			schedule(c != null ? c : ctx.getApplicationContext(), id, a, t);
		}
	}

	/** First time >= from that the rule allows, or -1. */
	static long nextTime(Alarm a, long from) {
		if (a.once && a.onceAt >= 0) {
			return a.onceAt >= from ? a.onceAt : -1;
		}
		Calendar c = Calendar.getInstance(a.tz);
		c.setTimeInMillis(from);
		for (int i = 0; i < 400; i++) {
			c.set(Calendar.HOUR_OF_DAY, a.hour);
			c.set(Calendar.MINUTE, a.minute);
			c.set(Calendar.SECOND, a.second);
			c.set(Calendar.MILLISECOND, 0);
			if (c.getTimeInMillis() >= from && matches(a, c)) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}

	private static boolean matches(Alarm a, Calendar c) {
		if (a.once || (a.weekMask == 0 && a.monthMask == 0)) {
			return true; // no repeat rule: the next time of day, once
		}
		if (a.weekMask != 0) {
			return (a.weekMask >>> ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) & 1) != 0;
		}
		int day = c.get(Calendar.DAY_OF_MONTH);
		int bit = a.backwards ? c.getActualMaximum(Calendar.DAY_OF_MONTH) - day : day - 1;
		return (a.monthMask >>> bit & 1) != 0;
	}

	private static PendingIntent pendingIntent(Context ctx, String id, Alarm a) {
		Intent intent = new Intent(PushConstants.ACTION_ALARM);
		intent.setPackage(ctx.getPackageName());
		intent.putExtra(PushConstants.EXTRA_ID, id);
		intent.putExtra(PushConstants.EXTRA_TITLE, a.title);
		intent.putExtra(PushConstants.EXTRA_TEXT, a.text);
		return PendingIntent.getBroadcast(ctx, id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void schedule(Context ctx, String id, Alarm a, long t) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.setExact(AlarmManager.RTC_WAKEUP, t, pendingIntent(ctx, id, a));
		a.started = true;
		a.due = t;
		Log.i(TAG, "alarm " + id + " scheduled at " + t);
	}

	private static void cancel(Context ctx, String id, Alarm a) {
		a.started = false;
		if (ctx == null) {
			return;
		}
		PendingIntent pi = pendingIntent(ctx, id, a);
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		pi.cancel();
	}
}
