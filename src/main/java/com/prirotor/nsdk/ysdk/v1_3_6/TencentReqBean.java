/*
 * Delivery-notice body for a Tencent payment. toJson rebuilds the channel from the SDK's channel
 * and offerId. It signs a "|"-joined string of game id, user, role, server, channel, source type
 * 4, money and app key. It returns the fields plus the signature as JSON, or "{}" when building
 * the JSON fails.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import com.yongyong.nsdk.C;
import com.yongyong.nsdk.NSdk;
import com.yongyong.nsdk.tool.Logger;
import com.yongyong.nsdk.tool.Signer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯发货Bean
 */
public class TencentReqBean {
	public String userId;
	public String roleId;
	public int serverId;
	public String channel;
	public int money;
	public String itemSubject;
	public String itemBody;
	public String giftId;
	public String privateField;
	public String extend;
	public String offerId;

	private String gameId = C.appinfo.appId;

	public String toJson(){
		channel = NSdk.getInstance().getChannel();
		// Keeps everything up to the last "@" and replaces the rest with offerId, e.g. "abc@1"
		// with offerId "999" becomes "abc@999"; a channel without "@" makes substring throw.
		channel = channel.substring(0, channel.lastIndexOf("@")) + "@" + offerId;
		JSONObject json = new JSONObject();
		StringBuilder signBuilder = new StringBuilder(512);
		signBuilder.append(gameId).append("|");
		signBuilder.append(userId).append("|");
		signBuilder.append(roleId).append("|");
		signBuilder.append(serverId).append("|");
		signBuilder.append(channel).append("|");
		// The item texts, gift, private field and extend travel in the JSON but are not part of
		// the signed string.
		signBuilder.append(4).append("|");
		signBuilder.append(money).append("|");
		signBuilder.append(C.appinfo.appKey);
		String sign = "";
		try {
			json.put("gameId",gameId);
			json.put("userId", userId);
			json.put("roleId", roleId);
			json.put("serverId", serverId);
			json.put("channel",channel);
			json.put("srcType", 4);
			json.put("money", money);
			json.put("itemSubject", itemSubject);
			json.put("itemBody", itemBody);
			json.put("itemSubject", itemSubject);
			json.put("giftId", giftId);
			json.put("privateField", privateField);
			json.put("extend", extend);

			sign = Signer.sign(signBuilder.toString().getBytes());
			json.put("sign",sign);

		} catch (JSONException e) {
			Logger.getInstance().warn("转换签名Json异常：",e);
			return "{}";
		}
		return json.toString();
	}
}
