/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. The VIP info request body.
 */
package com.yongyong.nsdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NSVipReqBean {

	/** {"accessToken": ..., "vipObj": ...}; a null value is left out. */
	public String toJson(String accessToken, String vipObj) {
		JSONObject json = new JSONObject();
		try {
			json.put("accessToken", accessToken);
			json.put("vipObj", vipObj);
		} catch (JSONException e) {
			// put with a String key and value does not fail
		}
		return json.toString();
	}
}
