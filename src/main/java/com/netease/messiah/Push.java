/*
 * Schedules local notifications for native game code through NativePushManager and starts the push
 * client. StartAfter turns a delay into an absolute Unix second and hands it to StartAt. StartAt
 * creates the alarm, sets its time of day, picks a daily, weekly or one-shot schedule and then
 * starts it, returning false at the first step that fails. The remaining static methods pass
 * straight through to NativePushManager, PushConstants or PushManager, and one id ties together
 * newAlarm, the time and repeat setters, and startAlarm.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Push {
	// ===========================================================
	// Static Variables
	// ===========================================================
	static {
		// The static block runs when the class is first initialized, so the library is loaded
		// before NativeRegisterClass or any other native method here is called.
		System.loadLibrary("Game");
	}

	// ===========================================================
	// Static Methods
	// ===========================================================
	public static native void NativeRegisterClass();
	/**
	 * Adds the delay to the current time in whole seconds: a clock reading of 1,000,000,000,500 ms
	 * with seconds_later 60 gives target_time 1,000,000,060.
	 */
	public static boolean StartAfter(String key, String title, String text, int seconds_later, int repeat) {
		long cur_time = Calendar.getInstance().getTimeInMillis();
		int target_time = (int)(cur_time/1000 + seconds_later);
		return Push.StartAt(key, title, text, target_time, repeat);
	}
	public static boolean StartAt(String key, String title, String text, int target_time, int repeat) {
		long now=Calendar.getInstance().getTimeInMillis();
		// Multiplying by 1000L widens to long first, because an int product would overflow for any
		// target above 2,147,483 seconds.
		long target = target_time*1000L;
		// Time of day and weekday are read in GMT+8, the zone setAlarmTime is given below.
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// A target even one millisecond in the past is rejected, while a target equal to now still
		// goes ahead.
		if (now > target) {
			Log.i(TAG, "pushStartAt drop " + now + ">" + target);
			return false;
		}
		
		// The alarm is created first and started last, following the order the newAlarm doc asks
		// for, and every call below addresses it by key.
		if(!NativePushManager.newAlarm(key,title,text,"")){
			Log.e(TAG, "pushStartAt newAlarm err");
			return false;
		}
		cal.setTimeInMillis(target);
		Log.i(TAG, "pushStartAt id:" + key + " time: " + target_time + "(" + DateFormat.getDateTimeInstance().format(cal.getTime()) + ")");
		if(!NativePushManager.setAlarmTime(key, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), "GMT+8")){
			Log.e(TAG, "pushStartAt setAlarmTime err");
			return false;
		}
		// With repeat 1 the alarm fires daily at the same time. 127 sets all seven day bits, which
		// is the EVERYDAY value in getWeekConstant.
		if (repeat == 1) {
			Log.i(TAG, "pushStartAt setWeekRepeat EVERYDAY");
			if(!NativePushManager.setWeekRepeat(key, 127)){
				Log.e(TAG, "pushStartAt setWeekRepeat err");
				return false;
			}
		} else if(repeat == 2) {
			// map Calendar's Sunday-based day index to a Monday-based bit position
			int wday = cal.get(Calendar.DAY_OF_WEEK);
			// Calendar uses SUNDAY=1 and MONDAY=2, so Sunday becomes (1+5)%7=6, which is bit 64,
			// and Monday becomes 0, which is bit 1, matching getWeekConstant.
			wday = (wday+5)%7;
			Log.i(TAG, "pushStartAt setWeekRepeat " + wday);
			if(!NativePushManager.setWeekRepeat(key, (1<<wday))){
				Log.e(TAG, "pushStartAt setWeekRepeat err");
				return false;
			}
		} else {
			// Any repeat value other than 1 or 2, including 0 and negative values, schedules a
			// single alert at target_time.
			if(!NativePushManager.setOnceUnixtime(key, target_time)){
				Log.e(TAG, "pushStartAt setOnce err");
				return false;
			}
		}
		if(!NativePushManager.startAlarm(key)){
			Log.e(TAG, "pushStartAt startAlarm err");
			return false;
		}
		Log.i(TAG, "pushStartAt ok");
        return true;
	}
	
	public static Push getInstance() {
		Log.d(TAG, "getSocial");
		// The result is null until initialize() has run, and this check only logs.
		if (Push.instance == null) {
			Log.d(TAG, "instance is null");
		}
		return Push.instance;
	}
	public static int getMonthDay(int month) {
		return PushConstants.MONTH_DAY(month);
	}
	public static int getMonthDayRange(int month, int year){
		return PushConstants.MONTH_DAY_RANGE(month, year);
	}
	public static String getPushDevId(){
		Log.d(TAG, "getPushDevId");
		Log.d(TAG, PushManager.getDevId());
		return PushManager.getDevId();
	}
	/**
	 * Returns bit values for setWeekRepeat, one bit per day from MONDAY=1 to SUNDAY=64. The groups
	 * are sums: WEEKEND is 32+64=96, WORKDAY is 1+2+4+8+16=31 and EVERYDAY is all seven bits, 127.
	 * Names match case-sensitively, and unknown names or null give 0.
	 */
	public static int getWeekConstant(String name){
		final Map<String,Integer> weekConsts = new HashMap<String,Integer>(){{
			put("MONDAY", 1);
			put("TUESDAY", 2);
			put("WEDNESDAY", 4);
			put("THURSDAY", 8);
			put("FRIDAY", 16);
			put("SATURDAY", 32);
			put("SUNDAY", 64);
			put("WEEKEND", 96);
			put("WORKDAY", 31);
			put("EVERYDAY", 127);
		}};
		if(weekConsts.containsKey(name))
			return weekConsts.get(name);
		else 
			return 0;
	}
    
    /**
     * 新建一个Push
     *  设置结束后调用startAlarm()启动
     */
	public static boolean newAlarm(String id, String title, String alert, String action){
		return NativePushManager.newAlarm(id,title,alert,action);
	}
    /**
     * 设置提醒时间，参数为小时、分钟、秒及时区，如8时30分，则：setAlarmTime(id, 8, 30, 0, "GMT+8")
     */
	public static boolean setAlarmTime(String id, int hourOfDay, int minute, int second, String tz){
		return NativePushManager.setAlarmTime(id,hourOfDay,minute,second,tz);
	}
    /**
     * 设置每月循环提醒
     */
	public static boolean setMonthRepeat(String id, int months){
		return NativePushManager.setMonthRepeat(id,months);
	}
    /**
     * 设置每月循环提醒（向后提醒）
     */
	public static boolean setMonthRepeatBackwards(String id, int months){
		return NativePushManager.setMonthRepeatBackwards(id,months);
	}
    /**
     * 设置仅一次提醒
     *  设置结束后调用startAlarm()启动
     */
	public static boolean setOnce(String id, int hour, int minute, int second){
		return NativePushManager.setOnce(id,hour,minute,second);
	}
    /**
     * 设置仅一次提醒，间隔second秒之后提醒
     *  设置结束后调用startAlarm()启动
     */
	public static boolean setOnceLater(String id, int second){
		return NativePushManager.setOnceLater(id,second);
	}
    /**
     * 设置每周循环提醒
     *  BIT MASK，取值参照getWeekConstant，如 周一及周五提醒设置参数为：1 + 16
     */
	public static boolean setWeekRepeat(String id, int weeks){
		return NativePushManager.setWeekRepeat(id,weeks);
	}
    /**
     * 启动提醒
     */
	public static boolean startAlarm(String id){
		return NativePushManager.startAlarm(id);
	}
    /**
     * 停止此提醒
     */
	public static boolean stopPush(String id){
		return NativePushManager.stopPush(id);
	}
    /**
     * 删除所有提醒
     */
	public static boolean removeAllAlarms(){
		return NativePushManager.removeAllAlarms();
	}
    /**
     * 删除此提醒
     */
	public static boolean removeAlarm(String id) {
		return NativePushManager.removeAlarm(id);
	}
	
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "Messiah Push";

	// ===========================================================
	// Fields
	// ===========================================================
	public static Push instance = null;
	public Push(Activity act) {
		m_activity = act;
		NativeRegisterClass();
	}

	/**
	 * Init Push
	 */
	public void initialize() {
		// PushManager.init reports its outcome through the callback. The push service is started
		// only from onInitSuccess, and a failure is only logged.
		PushManager.init(m_activity,
				new PushManager.PushManagerCallback() {
					@Override
					public void onInitSuccess() {
						Log.d(TAG, "onInitSuccess");
		                PushManager.startService();
					}

					@Override
					public void onInitFailed(String error) {
						Log.d(TAG, "onInitFailed: " + error);
					}
				});
		// The instance is assigned right after init is requested, not from the callback, so
		// getInstance() returns this object even if initialization fails.
		Push.instance = this;
	}

    private Activity m_activity;
}
