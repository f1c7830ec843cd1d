package com.dallanex.huafubao.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.dallanex.huafubao.util.AppUtil;

/**
 * 短信发送和接受的状态反馈
 */
public class SMSStatusReceiver extends BroadcastReceiver {

	public SmsStatusCallback listener;

	public void setListener(SmsStatusCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int resultCode = getResultCode();
		if (action.equals(AppUtil.SMS_SEND_ACTION)) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (listener != null) {
					listener.onSendSuccess();
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			default:
				if (listener != null) {
					listener.onSendFailed();
				}
				break;
			}
		} else if (action.equals(AppUtil.SMS_DELIVERED_ACTION)) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				break;
			case Activity.RESULT_CANCELED:
				break;
			default:
				break;
			}
		}
	}
}
