/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Receives one NSdk answer: a numeric code and a value.
 */
package com.yongyong.nsdk;

public interface NSdkListener<T> {
	void callback(int code, T value);
}
