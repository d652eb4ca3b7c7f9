/**
 * Stand-in for the UniSDK base (com.netease.ntunisdk.base), the host of channel plug-ins; not the
 * real library. One order as the game hands it to the channel plug-in, with its result (status and
 * error reason) filled in by the plug-in.
 */
package com.netease.ntunisdk.base;

public class OrderInfo {
	private String productId;
	private String productName;
	private String orderDesc;
	private float productCurrentPrice;
	private int productExchangeRatio;
	private int count = 1;
	private String orderId;
	private int orderStatus;
	private String orderErrReason;

	public OrderInfo(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public float getProductCurrentPrice() {
		return productCurrentPrice;
	}

	public void setProductCurrentPrice(float productCurrentPrice) {
		this.productCurrentPrice = productCurrentPrice;
	}

	public int getProductExchangeRatio() {
		return productExchangeRatio;
	}

	public void setProductExchangeRatio(int productExchangeRatio) {
		this.productExchangeRatio = productExchangeRatio;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderErrReason() {
		return orderErrReason;
	}

	public void setOrderErrReason(String orderErrReason) {
		this.orderErrReason = orderErrReason;
	}
}
