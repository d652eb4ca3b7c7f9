/*
 * Builds and sends the delivery notice for a finished Tencent payment. buildOrderData copies the
 * game's pay info and the Tencent session into a TencentReqBean, packs the session values into a
 * query-style extend string through buildExtend, and returns the bean's signed JSON. deliver then
 * posts that JSON to the pay server's /ysdk/deliver path through a DeliverCallback task.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import android.app.Activity;

import com.yongyong.nsdk.C;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.tool.Logger;
import com.yongyong.nsdk.tool.RequestTask;

/**
 * 发货通知服务
 */
public class DeliverService {

	/**
	 * 构建发货数据
	 * @param payInfo 支付信息
	 * @param userData 腾讯支付包装出来的数据
	 * @param payToken 支付Token
	 * @return 发货通知的Json
	 */
	String buildOrderData(NSPayInfo payInfo, UnipayGameRequest userData, String payToken) {
		TencentReqBean orderData = new TencentReqBean();
		orderData.userId = userData.getOpenId();
		orderData.serverId = payInfo.serverId;
		orderData.roleId = payInfo.roleId;
		orderData.money = payInfo.price;
		orderData.itemSubject = payInfo.productId;
		orderData.itemBody = payInfo.productDesc;
		orderData.privateField = payInfo.privateField;
		orderData.giftId = payInfo.giftId;
		orderData.offerId = userData.offerId;
		// isReDeliver is passed as false here, so an extend string built on this path never
		// carries the isReDeliver flag.
		orderData.extend = buildExtend(userData.getSessionId(), userData.getSessionType(), userData.getOpenId(),userData.getOpenKey(), payToken, userData.getPf(), userData.getPfKey(),userData.getZoneId(), false);
		return orderData.toJson();
	}

	/**
	 * 构建Extend
	 */
	String buildExtend(String sessionId, String sessionType, String openId, String openKey, String payToken, String pf, String pfKey, String zoneId, boolean isReDeliver) {
		StringBuilder extendBuilder = new StringBuilder();
		// Values are appended without URL encoding, and a null value becomes the text "null"; for
		// example, session "s1", type "t" and zone "1" give
		// session_id=s1&session_type=t&...&zoneid=1.
		extendBuilder.append("session_id=").append(sessionId);
		extendBuilder.append("&session_type=").append(sessionType);
		extendBuilder.append("&openid=").append(openId);
		extendBuilder.append("&openkey=").append(openKey);
		extendBuilder.append("&pay_token=").append(payToken);
		extendBuilder.append("&pf=").append(pf);
		extendBuilder.append("&pfkey=").append(pfKey);
		extendBuilder.append("&zoneid=").append(zoneId);
		if(isReDeliver){
			extendBuilder.append("&isReDeliver=").append("true");
		}
		return extendBuilder.toString();
	}

	/**
	 * 发送发货通知
	 */
	void deliver(Activity context, String orderData) {
		Logger.getInstance().info("[腾讯ysdk发货] " );
		// The same activity is passed both as the request context and as the toast target.
		RequestTask task = new DeliverCallback(this, context, C.getNSPayServer() + "/ysdk/deliver", context);
		try {
			task.execute(orderData);
		} catch (Exception e) {
			Logger.getInstance().warn("发货通知异常：", e);
			task.execute(orderData);
		}
	}
}
