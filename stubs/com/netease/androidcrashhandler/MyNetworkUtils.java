// Small working replacement for the crash-handler library (com.netease.androidcrashhandler), whose
// crash server cannot be had here. MyNetworkUtils holds the shared default entity and sends reports to
// the crash server named by the system property "crashhandler.url" (loopback default) as
// multipart/form-data: each param a form field, each file a part named "file" with its file name and
// content type. Each post runs on its own worker thread; failures are only logged.
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class MyNetworkUtils {
	private static final String TAG = "AndroidCrashHandler";
	public static final String URL_PROPERTY = "crashhandler.url";
	public static final String DEFAULT_URL = "http://127.0.0.1:8766/upload";
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 10000;

	private final MyPostEntity defaultPostEntity = new MyPostEntity();

	MyNetworkUtils() {
	}

	/** The one shared entity every report is copied from. */
	public MyPostEntity getDefaultPostEntity() {
		return defaultPostEntity;
	}

	/**
	 * Sends a snapshot of entity (taken now) on a new worker thread and returns that thread, already
	 * started, so a caller may wait for it.
	 */
	public Thread post(MyPostEntity entity) {
		final MyPostEntity snapshot = new MyPostEntity(entity);
		Thread t = new Thread(new Runnable() {
			public void run() {
				send(snapshot);
			}
		}, "crashhandler-post");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** As post, with error_type "SCRIPT" set on the sent copy. */
	public Thread postScriptError(MyPostEntity entity) {
		MyPostEntity e = new MyPostEntity(entity);
		e.setParam("error_type", "SCRIPT");
		return post(e);
	}

	static String serverUrl() {
		return System.getProperty(URL_PROPERTY, DEFAULT_URL);
	}

	private void send(MyPostEntity entity) {
		String url = serverUrl();
		HttpURLConnection conn = null;
		try {
			String boundary = "----crashhandler" + UUID.randomUUID().toString().replace("-", "");
			byte[] body = buildBody(entity, boundary);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			drain(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			if (code >= 200 && code < 300) {
				Log.i(TAG, "report sent to " + url + ": " + code);
			} else {
				Log.w(TAG, "report to " + url + " answered " + code);
			}
		} catch (Throwable t) {
			Log.w(TAG, "report to " + url + " failed", t);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static byte[] buildBody(MyPostEntity entity, String boundary) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (Map.Entry<String, String> p : entity.getParams().entrySet()) {
			write(buf, "--" + boundary + "\r\n");
			write(buf, "Content-Disposition: form-data; name=\"" + quote(p.getKey()) + "\"\r\n");
			write(buf, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			write(buf, p.getValue());
			write(buf, "\r\n");
		}
		for (Map.Entry<String, MyPostEntity.FilePart> f : entity.getFiles().entrySet()) {
			write(buf, "--" + boundary + "\r\n");
			write(buf, "Content-Disposition: form-data; name=\"file\"; filename=\"" + quote(f.getKey()) + "\"\r\n");
			write(buf, "Content-Type: " + f.getValue().getContentType() + "\r\n\r\n");
			write(buf, f.getValue().getContent());
			write(buf, "\r\n");
		}
		write(buf, "--" + boundary + "--\r\n");
		return buf.toByteArray();
	}

	// Names go inside a quoted header value: quotes and line breaks are percent-encoded.
	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}

	private static void write(ByteArrayOutputStream buf, String s) throws IOException {
		buf.write(s.getBytes(StandardCharsets.UTF_8));
	}

	private static void drain(InputStream in) throws IOException {
		if (in == null) {
			return;
		}
		try {
			byte[] b = new byte[4096];
			while (in.read(b) != -1) {
			}
		} finally {
			in.close();
		}
	}
}
