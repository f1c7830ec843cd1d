package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.model.OrderState;
import com.dallanex.huafubao.util.AppUtil;

import org.json.JSONObject;

/**
 * The order result (ZhWxQueryOrder): orderState "2" is paid and "3" not paid, and either ends
 * the payment. Any other answer offers "再查一次"; after that second query it ends as unknown.
 */
final class QueryOrderTask extends DialogResponseHandler {

	private final BillingActivity activity;

	QueryOrderTask(BillingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onSuccessData(JSONObject json) {
		super.onSuccessData(json);
		// A failed request shows its own "重新查询"/"退出" dialog.
		if (json == null || activity.isFinishing()) {
			return;
		}
		OrderState orderState = activity.orderState;
		orderState.retCode = AppUtil.getString(json, "retCode");
		orderState.retMsg = AppUtil.getString(json, "retMsg");
		orderState.orderState = AppUtil.getString(json, "orderState");
		boolean answered = "0000".equals(orderState.retCode);
		if (answered && "2".equals(orderState.orderState)) {
			activity.paySuccess = true;
			activity.finishPayment();
		} else if (answered && "3".equals(orderState.orderState)) {
			activity.finishPayment();
		} else if (!activity.queryRetried) {
			activity.showQueryFailDialog();
		} else {
			activity.channel = "2";
			activity.finishPayment();
		}
	}
}
