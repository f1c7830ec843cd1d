package com.dallanex.huafubao.sms;

/**
 * 收到验证码短信的回调
 */
public interface SmsCallback {
	void onVerifyCodeReceived(String code, String smsId);
}
