// Small working replacement for the crash-handler library (com.netease.androidcrashhandler), whose
// crash server cannot be had here. AndroidCrashHandler is the singleton front: it keeps the engine and
// resource versions on the default entity, and startCrashHandle installs a default uncaught-exception
// handler. On a crash that handler makes a crash identity, calls the callback, posts a copy of the
// default entity with error_type "CRASH", the identity and the stack trace ("<identity>.trace"), waits
// up to 5 s for the post, then hands the crash on to the handler that was installed before.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class AndroidCrashHandler {
	private static final String TAG = "AndroidCrashHandler";
	private static final long POST_WAIT_MS = 5000;
	private static AndroidCrashHandler instance;

	private final MyNetworkUtils networkUtils = new MyNetworkUtils();
	private final Object crashLock = new Object();
	private volatile MyCrashCallBack callBack;
	private volatile Context context;
	private volatile String crashIdentity = "";
	private volatile Thread.UncaughtExceptionHandler previousHandler;

	private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable error) {
			try {
				reportCrash(error);
			} catch (Throwable t) {
				Log.e(TAG, "crash report failed", t);
			}
			passOn(thread, error);
		}
	};

	private AndroidCrashHandler() {
	}

	public static synchronized AndroidCrashHandler getInstance() {
		if (instance == null) {
			instance = new AndroidCrashHandler();
		}
		return instance;
	}

	public void setCallBack(MyCrashCallBack callBack) {
		this.callBack = callBack;
	}

	public void setEngineVersion(String version) {
		networkUtils.getDefaultPostEntity().setParam("engine_version", version);
	}

	public void setResVersion(String version) {
		networkUtils.getDefaultPostEntity().setParam("res_version", version);
	}

	/**
	 * Keeps the context (DeviceInfo gets it too) and installs the crash handler as the default
	 * uncaught-exception handler. Installing again while it is still the default changes nothing.
	 */
	public synchronized void startCrashHandle(Context ctx) {
		context = ctx;
		if (ctx != null) {
			DeviceInfo.getInstance().setContext(ctx);
		}
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != handler) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		Log.i(TAG, "crash handling started");
	}

	/** The identity of the last crash, "" before any. */
	public String getCrashIdentity() {
		return crashIdentity;
	}

	public MyNetworkUtils getNetworkUtils() {
		return networkUtils;
	}

	Context getContext() {
		return context;
	}

	private void reportCrash(Throwable error) throws InterruptedException {
		synchronized (crashLock) {
			crashIdentity = UUID.randomUUID().toString();
			MyCrashCallBack cb = callBack;
			if (cb != null) {
				try {
					cb.crashCallBack();
				} catch (Throwable t) {
					Log.e(TAG, "crash callback failed", t);
				}
			}
			MyPostEntity e = new MyPostEntity(networkUtils.getDefaultPostEntity());
			e.setParam("error_type", "CRASH");
			e.setParam("crash_identity", crashIdentity);
			StringWriter trace = new StringWriter();
			error.printStackTrace(new PrintWriter(trace));
			e.setFile(trace.toString(), crashIdentity + ".trace", "text/plain");
			Thread post = networkUtils.post(e);
			post.join(POST_WAIT_MS);
			if (post.isAlive()) {
				Log.w(TAG, "crash report still sending after " + POST_WAIT_MS + " ms");
			}
		}
	}

	private void passOn(Thread thread, Throwable error) {
		Thread.UncaughtExceptionHandler prev = previousHandler;
		if (prev != null && prev != handler) {
			prev.uncaughtException(thread, error);
		} else {
			// What the runtime does when no default handler is set.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			error.printStackTrace(System.err);
		}
	}
}
