/*
 * Plain holder of recharge request values: every field is public and set directly. Seven fields
 * also have getters that return them unchanged, and the rest are read as fields.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

/**
 * 腾讯充值请求参数
 */
public class UnipayGameRequest {
	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String acctType;
	public String saveValue;
	public boolean isCanChange;

	public String getOpenId() {
		return openId;
	}

	public String getOpenKey() {
		return openKey;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSessionType() {
		return sessionType;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getPf() {
		return pf;
	}

	public String getPfKey() {
		return pfKey;
	}
}
