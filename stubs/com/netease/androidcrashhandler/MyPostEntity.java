// Small working replacement for the crash-handler library (com.netease.androidcrashhandler), whose
// crash server cannot be had here. MyPostEntity is one report: text params (form fields) and text
// files (file parts, each with its file name and content type), both kept in insertion order. A null
// value or content is kept as empty text. The methods are synchronized because the default entity is
// shared between the UI thread, the crashing thread and the posting threads.
package com.netease.androidcrashhandler;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
	private static final String TAG = "AndroidCrashHandler";

	/** One file part: its text content and content type. */
	public static final class FilePart {
		private final String content;
		private final String contentType;

		FilePart(String content, String contentType) {
			this.content = content == null ? "" : content;
			this.contentType = contentType == null || contentType.isEmpty() ? "text/plain" : contentType;
		}

		public String getContent() {
			return content;
		}

		public String getContentType() {
			return contentType;
		}
	}

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	public MyPostEntity() {
	}

	/** Copies the params and files of other; later changes to either entity do not reach the other. */
	public MyPostEntity(MyPostEntity other) {
		if (other != null) {
			synchronized (other) {
				params.putAll(other.params);
				files.putAll(other.files);
			}
		}
	}

	/** Sets (or replaces) a form field. A null key is ignored, a null value is sent as "". */
	public synchronized void setParam(String key, String value) {
		if (key == null) {
			Log.w(TAG, "setParam: null key ignored");
			return;
		}
		params.put(key, value == null ? "" : value);
	}

	/** Sets (or replaces) a file part. A null file name is ignored, null content is sent as "". */
	public synchronized void setFile(String content, String filename, String contentType) {
		if (filename == null) {
			Log.w(TAG, "setFile: null file name ignored");
			return;
		}
		files.put(filename, new FilePart(content, contentType));
	}

	public synchronized String getParam(String key) {
		return params.get(key);
	}

	/** A copy of the params, in insertion order. */
	public synchronized Map<String, String> getParams() {
		return new LinkedHashMap<String, String>(params);
	}

	/** A copy of the files (file name -> part), in insertion order. */
	public synchronized Map<String, FilePart> getFiles() {
		return new LinkedHashMap<String, FilePart>(files);
	}
}
