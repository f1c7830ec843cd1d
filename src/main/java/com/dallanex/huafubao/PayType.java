/*
 * Payment channels that decide which billing screen setRequest opens.
 */
package com.dallanex.huafubao;

public enum PayType {
	/**
	 * 话付宝
	 */
	HFB, 
	
	/**
	 * 卡支付
	 */
	CARDPAY,

	/**
	 * 验证码支付
	 */
	VERIFYCODE
}
