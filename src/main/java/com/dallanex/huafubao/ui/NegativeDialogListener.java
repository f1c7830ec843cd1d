package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class NegativeDialogListener implements DialogInterface.OnClickListener {

	private BillingActivity activity;

	NegativeDialogListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling does not abort the payment; it queries the payment result.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.queryOrder();
	}
}
