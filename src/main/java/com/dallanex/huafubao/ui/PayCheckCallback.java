package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.request.LoadingResponseHandler;

import org.json.JSONObject;

final class PayCheckCallback extends LoadingResponseHandler {

	private BillingActivity activity;

	PayCheckCallback(BillingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onJsonSuccess(final JSONObject jsonObject) {
		super.onJsonSuccess(jsonObject);
		this.activity.customerInfo.parseJson(jsonObject);
		// Success here means retCode "0000", not status "2" as for the pay status query; step 2
		// follows either way.
		this.activity.paySuccess = "0000".equals(this.activity.customerInfo.retCode);
		this.activity.showStep(2);
	}
}
