/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Thrown when a call cannot be made.
 */
package com.yongyong.nsdk.exception;

public class NSdkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NSdkException(String msg) {
		super(msg);
	}
}
