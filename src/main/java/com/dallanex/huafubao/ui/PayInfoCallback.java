package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.request.LoadingResponseHandler;

import org.json.JSONObject;

final class PayInfoCallback extends LoadingResponseHandler {

	private BillingActivity activity;

	PayInfoCallback(BillingActivity billingActivity, Context context) {
		super(context);
		this.activity = billingActivity;
	}

	@Override
	public final void onJsonSuccess(JSONObject jsonObject) {
		super.onJsonSuccess(jsonObject);
		// smsNumber is read only after customerInfo has parsed this response; step 5 is shown
		// afterwards.
		this.activity.customerInfo.parseJson(jsonObject);
		this.activity.smsNumber = this.activity.customerInfo.getSmsNumber();
		this.activity.showStep(5);
	}
}
