package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.PayType;
import com.dallanex.huafubao.model.CustomerInfo;
import com.dallanex.huafubao.request.LoadingResponseHandler;

import org.json.JSONObject;

final class PayStatusCallback extends LoadingResponseHandler {

	private BillingActivity activity;

	PayStatusCallback(BillingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onJsonSuccess(JSONObject jsonObject) {
		boolean payPending;
		super.onJsonSuccess(jsonObject);
		this.activity.customerInfo.parseJson(jsonObject);
		// Only status "2" counts as success; "3" is final but unsuccessful.
		this.activity.paySuccess = "2".equals(this.activity.customerInfo.status);
		CustomerInfo customerInfo = this.activity.customerInfo;
		// statuses "0" and "1" mean the payment is still being processed
		if ("2".equals(customerInfo.status) || "3".equals(customerInfo.status)) {
			payPending = false;
		} else {
			payPending = "0".equals(customerInfo.status) || "1".equals(customerInfo.status);
		}
		// A pending status gets one re-query: attempts goes from 0 to 1. A second pending result
		// ends the flow with step 5 for CARDPAY and a failure for every other pay type.
		if (payPending) {
			if (this.activity.attempts > 0) {
				if (this.activity.orderInfo.payType == PayType.HFB) {
					BillingActivity.showPayFailure(this.activity);
					return;
				}
				if (this.activity.orderInfo.payType == PayType.CARDPAY) {
					this.activity.showStep(5);
					return;
				}
				BillingActivity.showPayFailure(this.activity);
				return;
			}
			this.activity.attempts++;
			this.activity.queryPayResult();
			return;
		}
		// Any status that is not pending, whether final or unknown, shows step 2.
		this.activity.showStep(2);
	}
}
