package com.dallanex.huafubao.ui;

import android.view.View;

/**
 * "确认支付" of either cashier: the online one pays with the typed verify code, the offline one
 * sends the SMS command.
 */
final class ConfirmPayClickListener implements View.OnClickListener {

	private BillingActivity billingActivity;
	private LxBillingActivity lxBillingActivity;

	ConfirmPayClickListener(BillingActivity activity) {
		this.billingActivity = activity;
	}

	ConfirmPayClickListener(LxBillingActivity activity) {
		this.lxBillingActivity = activity;
	}

	public final void onClick(View view) {
		if (billingActivity != null) {
			billingActivity.confirmPay(billingActivity.codeEdit.getText().toString().trim());
		} else {
			lxBillingActivity.sendPaySms();
		}
	}
}
