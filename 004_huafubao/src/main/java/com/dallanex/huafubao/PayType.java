package com.dallanex.huafubao;

public enum PayType {
	/**
	 * 话付宝
	 */
	HFB, 
	
	/**
	 * 卡支付
	 */
	CARDPAY
}
