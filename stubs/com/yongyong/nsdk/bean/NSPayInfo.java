/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. One payment as the game describes it; price is in
 * hundredths.
 */
package com.yongyong.nsdk.bean;

public class NSPayInfo {
	public String gameName;
	public String productId;
	public String productName;
	public String productDesc;
	public int price;
	public int ratio;
	public int buyNum;
	public int coinNum;
	public String uid;
	public String roleId;
	public String roleName;
	public int roleLevel;
	public int serverId;
	public String serverName;
	public String privateField;
	public String giftId;
}
