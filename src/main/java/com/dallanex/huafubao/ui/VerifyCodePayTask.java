package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.request.ResponseChecker;

import org.json.JSONObject;

/**
 * The verify-code payment's reply (BSVerifyCodePay): an accepted payment is followed by the
 * result query, a refused one ends the payment.
 */
final class VerifyCodePayTask extends DialogResponseHandler {

	private final BillingActivity activity;

	VerifyCodePayTask(BillingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onSuccessData(JSONObject json) {
		super.onSuccessData(json);
		// A failed request has its message shown and may be tried again.
		if (json == null || activity.isFinishing()) {
			return;
		}
		if (ResponseChecker.isSuccess(json)) {
			activity.queryOrder();
		} else {
			activity.finishPayment();
		}
	}
}
