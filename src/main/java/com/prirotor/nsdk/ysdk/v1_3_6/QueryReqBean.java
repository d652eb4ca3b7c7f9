/*
 * Holds the parameters of a Tencent query request and turns them into signed JSON. toJson joins
 * the Tencent fields and the app key with "|" into one string and signs its default-charset bytes
 * through Signer. It then puts the fields, the game id, the signature and the version into a JSON
 * object.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import com.yongyong.nsdk.C;
import com.yongyong.nsdk.tool.Signer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯查询请求Bean
 */
public class QueryReqBean {
	public String appid;
	public String openid;
	public String openkey;
	public String payToken;
	public String pf;
	public String pfkey;
	public String zoneId;
	public String sessionId;
	public String sessionType;
	public String version;
	private String separator = "|";

	public String toJson(){
		// The append order here fixes what the signature covers: version and gameId are sent but
		// not signed, and a null field becomes the text null in the signed string.
		StringBuilder signBuilder = new StringBuilder(512);
		signBuilder.append(appid).append(separator);
		signBuilder.append(openid).append(separator);
		signBuilder.append(openkey).append(separator);
		signBuilder.append(payToken).append(separator);
		signBuilder.append(pf).append(separator);
		signBuilder.append(pfkey).append(separator);
		signBuilder.append(zoneId).append(separator);
		signBuilder.append(sessionId).append(separator);
		signBuilder.append(sessionType).append(separator);
		signBuilder.append(C.appinfo.appKey);

		JSONObject json = new JSONObject();
		try {
			json.put("gameId",C.appinfo.appId);
			json.put("appid", appid);
			json.put("openid", openid);
			json.put("openkey", openkey);
			json.put("payToken", payToken);
			json.put("pf", pf);
			json.put("pfkey", pfkey);
			json.put("zoneid", zoneId);
			json.put("sessionId", sessionId);
			json.put("sessionType", sessionType);

			String sign = Signer.sign(signBuilder.toString().getBytes());
			json.put("sign", sign);
			json.put("version", version);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
