/*
 * Connects the native game library to the crash-reporting handler. initialize publishes the
 * singleton and reads project id, app key and engine version through native calls on the asset
 * manager. It puts the first two on the handler's default post entity, registers a crash callback
 * that attaches the native script stack, starts crash handling and then registers the native
 * class. Each public post or set method wraps its arguments in an inner Runnable and queues it
 * with runOnUiThread, so the handler and its entities are only touched on the UI thread.
 * getInstance returns null until initialize has run.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.util.Map;

public class Dump{
	/**
	 * Used by the inner runnables' logs; the outer methods log with the same text written as a
	 * literal.
	 */
	private final String TAG = "Messiah Dump";
	private Activity m_activity;
	
	static {
        // Loads the native library when the class is initialized, before any native method below
        // can be called.
        System.loadLibrary("Game");
    }
	/**
	 * Called at run time to produce the script stack text attached to script error reports and to
	 * crash reports.
	 */
	public static native String NativeGetScriptStack();
	public static native String NativeGetProjectId(AssetManager amgr);
	public static native String NativeGetAppKey(AssetManager amgr);
	public static native String NativeGetEngineVersion(AssetManager amgr);

	
	/**
	 * Assigned only by initialize, not by the constructor, so a constructed but uninitialized Dump
	 * is not reachable here.
	 */
	public static Dump instance = null;
	public static Dump getInstance() {
		Log.d("Messiah Dump", "getInstance");
		if (instance == null)
			Log.d("Messiah Dump", "instance is null");
		return instance;
	}
	
	public Dump(Activity act) {
		m_activity = act;
	}
	
	/**
	 * Falls back to an empty string both when the device info call returns null and when it
	 * throws.
	 */
	public String getDeviceInfo() {
        String str = "";
        try {
            str = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
            if (str == null) {
                str = "";
            }
        } catch (Exception e) {
        }
        return str;
    }
	
	/**
	 * Unlike getDeviceInfo there is no fallback: a thrown exception leaves the result null.
	 */
	public Map<String, String> getDeviceInfoDict() {
        Map<String, String> dict = null;
        try {
        	dict = DeviceInfo.getInstance().getDeviceInfo();
        } catch (Exception e) {
        }
        return dict;
    }

	public class SetResVersionRunnable implements Runnable {
		String _version;
		public SetResVersionRunnable(String version) {
			_version = version;
		}
		
		public void run(){
			Log.d(TAG, "setResVersion");
			AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
			handler.setResVersion(_version);
		}
	}
   

	/**
	 * Builds a new entity from the default one, tags it with error_type OTHER and attaches the
	 * message as a text file, e.g. title "login" gives a file named "login.other".
	 */
	public class PostOtherRunnable implements Runnable {
		String _title;
		String _msg;
		public PostOtherRunnable(String title, String msg) {
			_title = title;
			_msg = msg;
		}
		
		public void run(){
			Log.d(TAG, "postOther");
			AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
			MyNetworkUtils u = handler.getNetworkUtils();
			MyPostEntity e = new MyPostEntity(u.getDefaultPostEntity());
			e.setParam("error_type", "OTHER");
			e.setFile(_msg, _title + ".other", "text/plain");
			u.post(e);
		}
	}
	
	public class PostOtherWithIdentifierRunnable implements Runnable {
		String _title;
		String _msg;
		String _identifier;
		
		public PostOtherWithIdentifierRunnable(String title, String msg, String identifier) {
			_title = title;
			_msg = msg;
			_identifier = identifier;
		}
		
		public void run(){
			Log.d(TAG, "postOtherWithIdentifier");
			AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
			MyNetworkUtils u = handler.getNetworkUtils();
			MyPostEntity e = new MyPostEntity(u.getDefaultPostEntity());
			// Same report as PostOtherRunnable plus an "identify" parameter carrying the caller's
			// identifier.
			e.setParam("identify", _identifier);
			e.setParam("error_type", "OTHER");
			e.setFile(_msg, _title + ".other", "text/plain");
			u.post(e);
		}
	}
	
	/**
	 * Builds three text files: the traceback named after the script file, the native script stack
	 * as "stack.stack" and the local variables as "localvar.txt", then sends them through
	 * postScriptError rather than post.
	 */
	public class PostScriptErrorRunnable implements Runnable {
		String _filename;
		String _traceback;
		String _localvar;
		
		public PostScriptErrorRunnable(String filename, String traceback, String localvar) {
			_filename = filename;
			_traceback = traceback;
			_localvar = localvar;
		}
		
		public void run() {
			Log.d(TAG, "postScriptError");
			AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
			MyNetworkUtils u = handler.getNetworkUtils();
			MyPostEntity e = new MyPostEntity(u.getDefaultPostEntity());
			e.setFile(_traceback, _filename + ".script", "text/plain");
			// The native stack is read when the runnable runs on the UI thread, not when
			// postScriptError was called.
			e.setFile(NativeGetScriptStack(), "stack" + ".stack", "text/plain");
			e.setFile(_localvar, "localvar.txt", "text/plain");
			u.postScriptError(e);
		}
	}
	
	/**
	 * Unlike PostScriptErrorRunnable, attaches only the traceback file, with no native stack or
	 * local variables, and adds the "identify" parameter.
	 */
	public class PostScriptErrorWithIdentifierRunnable implements Runnable {
		String _filename;
		String _traceback;
		String _identifier;
		
		public PostScriptErrorWithIdentifierRunnable(String filename, String traceback, String identifier) {
			_filename = filename;
			_traceback = traceback;
			_identifier = identifier;
		}
		
		public void run(){
			Log.d(TAG, "postScriptErrorWithIdentifier");
			AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
			MyNetworkUtils u = handler.getNetworkUtils();
			MyPostEntity e = new MyPostEntity(u.getDefaultPostEntity());
			e.setParam("identify", _identifier);
			e.setFile(_traceback, _filename + ".script", "text/plain");
			u.postScriptError(e);
		}
	}
	
	/**
	 * Writes the parameter onto the handler's default entity itself rather than onto a new entity
	 * built from it.
	 */
	public class EntityParamRunnable implements Runnable {
		String _key;
		String _param;
		public EntityParamRunnable(String key, String param) {
			_key = key;
			_param = param;
		}

		public void run() {
			Log.d(TAG, "setEntityParam");
			AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
			MyNetworkUtils u = handler.getNetworkUtils();
			MyPostEntity e = u.getDefaultPostEntity();
			e.setParam(_key, _param);
		}
	}

	/**
	 * Must run before getInstance returns anything; the order is: publish instance, configure the
	 * default entity and callback, start crash handling, register the native class.
	 */
	public void initialize() {
		instance = this;
		AssetManager amgr = m_activity.getAssets();
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		MyPostEntity dEntity = handler.getNetworkUtils()
				.getDefaultPostEntity();
		// On a crash, attaches the current native script stack to the default entity as a file
		// named after the crash identity; the "" + prefix turns a null identity into the text
		// "null" instead of throwing.
		MyCrashCallBack crashCallback = new MyCrashCallBack() {
			public void crashCallBack() {
				Log.d("Messiah Dump", "on crash callback");
		        AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		        String crash_identity = handler.getCrashIdentity();
		        MyNetworkUtils nu = handler.getNetworkUtils();
		        nu.getDefaultPostEntity().setFile(NativeGetScriptStack(), "" + crash_identity + ".stack", "text/plain");
			}
		};
		// The callback is registered before startCrashHandle, so it is already in place once crash
		// handling begins.
		handler.setCallBack(crashCallback);

		// All three values come from native code reading the app's assets through the asset
		// manager.
		String project_id = NativeGetProjectId(amgr);
		String app_key = NativeGetAppKey(amgr);
		String engine_version = NativeGetEngineVersion(amgr);
		
		Log.d("Messiah Dump", project_id);
		Log.d("Messiah Dump", app_key);
		Log.d("Messiah Dump", engine_version);
		
		// Project and app key become parameters of the default entity, while the engine version is
		// handed to the handler itself.
		dEntity.setParam("project", project_id);
		dEntity.setParam("appkey", app_key);
		handler.setEngineVersion(engine_version);

		// A failure to start crash handling is only logged; NativeRegisterClass still runs
		// afterwards.
		try {
       		handler.startCrashHandle(m_activity);
       	} catch (Exception e) {
       		Log.d("Messiah Dump", "fail to start crash hunter");
       	}
       	NativeRegisterClass();
       	
	}
	public static native void NativeRegisterClass();
	
	/**
	 * May be called from any thread; runOnUiThread runs the work at once when already on the UI
	 * thread, otherwise queues it.
	 */
	public void postOther(String title, String msg) {
		Log.d("Messiah Dump", "postOther");
		m_activity.runOnUiThread(new PostOtherRunnable(title, msg));
	}
	
	public void postOtherWithIdentifier(String title, String msg, String identify) {
		Log.d("Messiah Dump", "postOtherWithIdentifier");
		m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(title, msg, identify));
	}
	
	public void postScriptError(String filename, String traceback, String localvar) {
		m_activity.runOnUiThread(new PostScriptErrorRunnable(filename, traceback, localvar));	
	}
	
	public void postScriptErrorWithIdentifier(String filename, String traceback, String identify) {
		m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(filename, traceback, identify));
	}
	
	public void setEntityParam(String key, String param) {
		m_activity.runOnUiThread(new EntityParamRunnable(key, param));
	}
	
	public void setResVersion(String version) {
		m_activity.runOnUiThread(new SetResVersionRunnable(version));
	}
}
