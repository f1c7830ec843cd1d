package com.dallanex.huafubao.ui;

import android.view.View;

final class StagePayClickListener implements View.OnClickListener {

	private BillingActivity activity;

	StagePayClickListener(BillingActivity billingActivity) {
		this.activity = billingActivity;
	}

	/**
	 * The pay button, while the result is awaited, queries the payment result.
	 */
	public final void onClick(View view) {
		this.activity.queryOrder();
	}
}
