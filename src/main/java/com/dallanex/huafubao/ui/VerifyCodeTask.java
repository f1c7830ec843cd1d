package com.dallanex.huafubao.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.request.ResponseChecker;
import com.dallanex.huafubao.sms.SmsCodeObserver;

import org.json.JSONObject;

/**
 * The verify-code request's reply (ZhPay): its fields are kept for the payment, and the code
 * SMS is watched for so that it is filled in when it comes.
 */
final class VerifyCodeTask extends DialogResponseHandler {

	private final BillingActivity activity;

	VerifyCodeTask(BillingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onSuccessData(JSONObject json) {
		super.onSuccessData(json);
		// A failed request has its message shown by the handler.
		if (!ResponseChecker.isSuccess(json)) {
			return;
		}
		activity.saveResultParams(json);
		activity.verifyCodeSent = true;
		activity.state = StageConstants.SMS_STAGE;
		if (activity.smsObserver == null) {
			activity.smsObserver = new SmsCodeObserver(new Handler(), activity, activity.smsCallback);
			activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
					activity.smsObserver);
		}
	}
}
