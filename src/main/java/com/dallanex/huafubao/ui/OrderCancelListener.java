package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class OrderCancelListener implements DialogInterface.OnCancelListener {

	private BillingActivity activity;

	OrderCancelListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling the order's loading dialog gives up the payment as an own exit.
	 */
	public final void onCancel(DialogInterface dialogInterface) {
		this.activity.ownExit = true;
		this.activity.finishPayment();
	}
}
