package com.dallanex.huafubao.ui;

import android.content.Context;

import org.json.JSONObject;

/**
 * The fetch-MO reply of a request without the merchant's order id: the phone and code fields
 * are shown for the verify-code payment.
 */
final class FetchMoTask extends OrderRequestTask {

	FetchMoTask(BillingActivity activity, Context context) {
		super(activity, context);
	}

	@Override
	final void onOrder(JSONObject json) {
		activity.onOrderFetched(json);
	}
}
