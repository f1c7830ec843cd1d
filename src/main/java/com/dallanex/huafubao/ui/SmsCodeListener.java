/*
 * Fills the billing screen's code field with a verification code parsed from an incoming SMS. This
 * happens only while the screen is in SMS_STAGE, the code is non-empty and the message ID differs
 * from lastSmsId, and each fill logs an autoInputCode event.
 */
package com.dallanex.huafubao.ui;

import android.text.TextUtils;

import com.dallanex.huafubao.sms.SmsCallback;
import com.dallanex.huafubao.util.BillingEvent;

final class SmsCodeListener implements SmsCallback {
	final BillingActivity billingActivity; 

	SmsCodeListener(BillingActivity billingActivity) { 
		this.billingActivity = billingActivity;
	}

	@Override
	public final void onVerifyCodeReceived(String code, String smsId) {
		if (billingActivity.state == StageConstants.SMS_STAGE) {
			if (!TextUtils.isEmpty(code)
					&& !smsId.equals(billingActivity.lastSmsId)){
				billingActivity.statLogger.addEvent(BillingEvent.autoInputCode, code);
				billingActivity.codeEdit.setText(code);
			}
		}
	}
}
