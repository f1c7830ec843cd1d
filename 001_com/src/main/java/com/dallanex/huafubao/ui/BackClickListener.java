package com.dallanex.huafubao.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private BillingActivity activity;

	BackClickListener(BillingActivity billingActivity) {
		this.activity = billingActivity;
	}

	/**
	 * Back queries the payment result instead of leaving at once.
	 */
	public final void onClick(View view) {
		this.activity.queryPayResult();
	}
}
