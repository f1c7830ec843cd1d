package com.dallanex.huafubao.ui;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {

	private BillingActivity activity;

	ExitClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * The user gives up: the payment ends as an own exit.
	 */
	public final void onClick(View view) {
		this.activity.ownExit = true;
		this.activity.finishPayment();
	}
}
