package com.dallanex.huafubao.model;

/**
 * 订单状态结构体
 */
public final class OrderState {

	public String retCode = "";
	public String retMsg = "";
	public String orderState = "";
	public String mobileId = "";
	public String provCode = "";
	public String provName = "";
	public String areaCode = "";
	public String areaName = "";
	public String version = "1.0";
	public String sign = "";
	public String extra = "";

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StateVO [retCode=").append(retCode)
				.append(", retMsg=").append(retMsg).append(", orderState=")
				.append(orderState).append(", mobileId=").append(mobileId)
				.append(", provCode=").append(provCode).append(", provName=")
				.append(provName).append(", areaCode=").append(areaCode)
				.append(", areaName=").append(areaName).append(", version=")
				.append(version).append(", sign=").append(sign).append("]");
		return builder.toString();
	}
}
