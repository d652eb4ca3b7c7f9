/*
 * Drives local alarms through the static Push API, and push-service init through the activity's
 * permission answer, and reads the results from Robolectric's alarm and notification shadows. A
 * GMT+8 default zone is set before each test and restored after it, so Calendar fields read in the
 * tests line up with times given in "GMT+8". due() finds an alarm by the "id" extra of the intent
 * it will fire. Times passed to StartAt are whole seconds since the epoch, while alarm times come
 * back in milliseconds, hence the factors of 1000.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import com.netease.messiah.Push;
import com.netease.pushclient.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** Local push and the push service, through Push and PushReceiver; times of day in GMT+8. */
public class PushTest extends GameTest {
	/**
	 * The application whose alarm and notification services the shadows inspect.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default zone saved before each test and put back after it, so other test classes keep
	 * theirs.
	 */
	private TimeZone zone;

	@Before
	public void gmt8() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	/** When the alarm of this id is scheduled, -1 if it is not. */
	private long due(String id) {
		// Matches on the saved intent's "id" extra, so only alarms that Push set under that id are
		// found; the first match wins.
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))) {
				return a.triggerAtTime;
			}
		}
		return -1;
	}

	@Test
	public void dueWeeklyPushShowsNotificationAndComesBackNextWeek() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-5")); // the device's zone is not the push zone
		// t is two days and ten minutes ahead, in seconds. With repeat 2 the alarm is expected
		// exactly at t and, once fired, again at t plus 7 × 86400 s.
		long t = System.currentTimeMillis() / 1000 + 2 * 86400 + 600;
		assertTrue(Push.StartAt("w", "Title", "Text", (int) t, 2));
		ScheduledAlarm a = alarms().peekNextScheduledAlarm();
		assertEquals(t * 1000, a.triggerAtTime);
		// Firing sends the alarm's PendingIntent; idle() lets the resulting work finish before the
		// notification is read.
		alarms().fireAlarm(a);
		idle();
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals((t + 7 * 86400) * 1000, due("w"));
	}

	@Test
	public void startRulesAlarmApiAndMasks() {
		// now and t are in seconds, with t two days and 600 s ahead.
		long now = System.currentTimeMillis() / 1000, t = now + 2 * 86400 + 600;
		assertTrue(Push.StartAt("once", "a", "b", (int) t, 0));
		// Repeat 1 is daily, so the first alarm is expected at the next occurrence of t's time of
		// day: t - 2 × 86400, only 600 s from now.
		assertTrue(Push.StartAt("day", "a", "b", (int) t, 1));
		// A start time in the past is refused with a repeat too, and nothing is scheduled.
		assertFalse(Push.StartAt("past", "a", "b", (int) now - 60, 1));
		assertTrue(Push.StartAfter("after", "a", "b", 60, 0));
		assertEquals(t * 1000, due("once"));
		assertEquals((t - 2 * 86400) * 1000, due("day"));
		assertEquals(-1, due("past"));
		// StartAfter counts seconds from now; the 3 s slack covers the clock moving during the
		// test.
		assertTrue(Math.abs(due("after") - (now + 60) * 1000) < 3000);

		// Every call on an id that was never created must fail; the || chain fails the assertion
		// at the first call that succeeds.
		assertFalse(Push.setAlarmTime("x", 9, 30, 0, "GMT+8") || Push.setWeekRepeat("x", 1) || Push.setMonthRepeat("x", 1)
				|| Push.setMonthRepeatBackwards("x", 1) || Push.setOnce("x", 9, 0, 0) || Push.setOnceLater("x", 9)
				|| Push.startAlarm("x") || Push.stopPush("x") || Push.removeAlarm("x"));
		assertTrue(Push.newAlarm("m", "a", "b", "") && Push.setAlarmTime("m", 9, 30, 0, "GMT+8"));
		Calendar c = Calendar.getInstance();
		// getMonthDay(1) with the backwards setter counts from the end of the month, so the alarm
		// lands on the last day of its month at 9:30.
		assertTrue(Push.setMonthRepeatBackwards("m", Push.getMonthDay(1)) && Push.startAlarm("m"));
		// c is in the GMT+8 default zone, the zone the alarm time was given in, so its fields read
		// 9:30 directly.
		c.setTimeInMillis(due("m"));
		assertEquals(Arrays.asList(c.getActualMaximum(Calendar.DAY_OF_MONTH), 9, 30),
				Arrays.asList(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
		assertTrue(Push.setMonthRepeat("m", Push.getMonthDayRange(2, 2)) && Push.startAlarm("m"));
		c.setTimeInMillis(due("m"));
		assertEquals(2, c.get(Calendar.DAY_OF_MONTH));
		assertTrue(Push.setWeekRepeat("m", Push.getWeekConstant("SUNDAY")) && Push.startAlarm("m"));
		c.setTimeInMillis(due("m"));
		assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
		assertTrue(Push.setOnce("m", 7, 5, 0) && Push.startAlarm("m"));
		c.setTimeInMillis(due("m"));
		assertEquals(Arrays.asList(7, 5), Arrays.asList(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
		// setOnceLater takes seconds: 30 gives an alarm about 30000 ms from now.
		assertTrue(Push.setOnceLater("m", 30) && Push.startAlarm("m"));
		assertTrue(Math.abs(due("m") - System.currentTimeMillis() - 30000) < 3000);
		// stopPush cancels the scheduled alarm but keeps the alarm defined, since removeAlarm
		// still succeeds afterwards; after removeAlarm, startAlarm fails.
		assertTrue(Push.stopPush("m"));
		assertEquals(-1, due("m"));
		assertTrue(Push.removeAlarm("m") && !Push.startAlarm("m"));
		// removeAllAlarms also cancels the alarms made through StartAt.
		assertTrue(Push.removeAllAlarms());
		assertEquals(Arrays.asList(-1L, -1L), Arrays.asList(due("once"), due("day")));

		// Week names match only in upper case ("monday" gives 0), and null gives 0. The month-day
		// values fit one bit per day: day 3 gives 4 (1 << 2), and days 2 to 4 give 2 + 4 + 8 = 14.
		assertEquals(Arrays.asList(96, 31, 1, 0, 0, 4, 14), Arrays.asList(Push.getWeekConstant("WEEKEND"),
				Push.getWeekConstant("WORKDAY"), Push.getWeekConstant("MONDAY"), Push.getWeekConstant("monday"),
				Push.getWeekConstant(null), Push.getMonthDay(3), Push.getMonthDayRange(2, 4)));
	}

	@Test
	public void deviceIdAfterPermissionAnswerKeptOverRestart() {
		// Answering the notification permission request as granted is expected to start push init
		// and yield a 32-character device id, logged after "regid:".
		game.onRequestPermissionsResult(PushManager.REQUEST_CODE_NOTIFICATION,
				new String[] { Manifest.permission.POST_NOTIFICATIONS }, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		String id = Push.getPushDevId();
		assertEquals(32, id.length());
		assertTrue(logged("Messiah Push", "regid:" + id));
		// Granting the permission on the shadow and then building a fresh activity plays a
		// restart: init succeeds again without a new id, and the stored id is kept.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ShadowLog.reset();
		Robolectric.buildActivity(MessiahNativeActivity.class).setup();
		idle();
		assertTrue(logged("Messiah Push", "onInitSuccess"));
		assertFalse(logged("Messiah Push", "onGetNewDevId"));
		assertEquals(id, Push.getPushDevId());
	}

	@Test
	public void refusedNotificationsFailInitAndGiveNoId() {
		// A denied answer is expected to fail init and leave the id empty.
		game.onRequestPermissionsResult(PushManager.REQUEST_CODE_NOTIFICATION,
				new String[] { Manifest.permission.POST_NOTIFICATIONS }, new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		assertTrue(logged("Messiah Push", "onInitFailed"));
		assertEquals("", Push.getPushDevId());
	}
}
