package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.PayType;
import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.util.AppUtil;

import org.json.JSONObject;

/**
 * The order reply (wxOrder): HFB sends the reply's SMS command to its port, the verify-code
 * payment shows the phone and code fields. A failed order ends the payment.
 */
class OrderRequestTask extends DialogResponseHandler {

	final BillingActivity activity;

	OrderRequestTask(BillingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onSuccessData(JSONObject json) {
		super.onSuccessData(json);
		// A server error calls back twice (null, then its retCode); the first ending is kept.
		if (activity.isFinishing()) {
			return;
		}
		activity.billInfo.parse(json);
		activity.orderState.retCode = activity.billInfo.retCode;
		activity.orderState.retMsg = activity.billInfo.retMsg;
		if (!activity.billInfo.success) {
			activity.finishPayment();
			return;
		}
		activity.platOrderId = AppUtil.getString(json, "platordid");
		onOrder(json);
	}

	void onOrder(JSONObject json) {
		if (activity.payInfo.payType == PayType.HFB) {
			activity.sendSmsWithRetry(activity.billInfo.mo1Called, activity.billInfo.mo1Msg);
		} else {
			activity.onOrderFetched(json);
		}
	}
}
