// Small replacement for the share library (com.netease.ntsharesdk); the platform apps are not here.
// The arguments of one share: named values (title, text, img_data, ...) and a fail message that
// ShareMgr sets when the share fails.
package com.netease.ntsharesdk;

import java.util.HashMap;
import java.util.Map;

public class ShareArgs {
	private final Map<String, Object> values = new HashMap<String, Object>();
	private String failMsg;

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public String getFailMsg() {
		return failMsg;
	}

	public void setFailMsg(String msg) {
		failMsg = msg;
	}
}
