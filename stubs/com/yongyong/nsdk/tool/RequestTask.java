/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. One JSON request to a server: execute POSTs the body on a
 * worker thread (a progress dialog shows the message meanwhile, when there is one) and hands the
 * JSON reply to onHandleResult on the main thread; any failure, a JSONException from onHandleResult
 * included, goes to onHandleError.
 */
package com.yongyong.nsdk.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public abstract class RequestTask {
	private static final int TIMEOUT_MS = 15000;

	private final Activity activity;
	private final String url;
	private final String progressMessage;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public RequestTask(Activity activity, String url) {
		this(activity, url, null);
	}

	public RequestTask(Activity activity, String url, String progressMessage) {
		this.activity = activity;
		this.url = url;
		this.progressMessage = progressMessage;
	}

	protected abstract void onHandleResult(JSONObject json) throws JSONException;

	protected abstract void onHandleError(String msg);

	public void execute(final String body) {
		Logger.getInstance().debug("request " + url + " " + body);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showProgress();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showProgress();
				}
			});
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = null;
				String error = null;
				try {
					reply = post(body);
				} catch (Exception e) {
					error = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				final String answer = reply;
				final String failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finish(answer, failure);
					}
				});
			}
		}, "RequestTask").start();
	}

	private void finish(String reply, String error) {
		dismissProgress();
		if (error != null) {
			Logger.getInstance().error("request " + url + " failed: " + error);
			onHandleError(error);
			return;
		}
		Logger.getInstance().debug("reply " + url + " " + reply);
		try {
			onHandleResult(new JSONObject(reply));
		} catch (Exception e) {
			onHandleError(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	private String post(String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return new String(buf.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void showProgress() {
		if (TextUtils.isEmpty(progressMessage) || activity == null || activity.isFinishing()) {
			return;
		}
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(progressMessage);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			Logger.getInstance().warn("progress dialog not shown", e);
			progressDialog = null;
		}
	}

	private void dismissProgress() {
		if (progressDialog == null) {
			return;
		}
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			Logger.getInstance().warn("progress dialog not dismissed", e);
		}
		progressDialog = null;
	}
}
