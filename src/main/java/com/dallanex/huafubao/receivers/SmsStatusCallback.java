/*
 * Reports whether an SMS send succeeded or failed, with one method for each outcome.
 */
package com.dallanex.huafubao.receivers;

/**
 * 短信发送状态的回调
 */
public interface SmsStatusCallback {
	void onSendSuccess();

	void onSendFailed();
}
