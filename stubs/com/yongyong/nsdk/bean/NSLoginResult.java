/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. A login answer: user id, session and a message.
 */
package com.yongyong.nsdk.bean;

public class NSLoginResult {
	public String uid;
	public String sid;
	public String msg;
	public boolean success;

	public NSLoginResult() {
	}

	public NSLoginResult(String uid, String sid, String msg, boolean success) {
		this.uid = uid;
		this.sid = sid;
		this.msg = msg;
		this.success = success;
	}
}
