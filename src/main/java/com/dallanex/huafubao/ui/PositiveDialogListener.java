package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class PositiveDialogListener implements DialogInterface.OnClickListener {

	private BillingActivity activity;

	PositiveDialogListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Confirming gives up the payment as an own exit.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.ownExit = true;
		this.activity.finishPayment();
	}
}
