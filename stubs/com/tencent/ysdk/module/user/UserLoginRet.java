/**
 * Stand-in for YSDK (com.tencent.ysdk), the platform sign-in and payment SDK; not the real library.
 * A login record: ret 0 and flag 0 for a signed-in player, platform 1 or 2.
 */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int ret;
	public int flag;
	public String msg = "";
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	private String accessToken = "";
	private String payToken = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getPayToken() {
		return payToken;
	}

	public void setPayToken(String payToken) {
		this.payToken = payToken;
	}
}
