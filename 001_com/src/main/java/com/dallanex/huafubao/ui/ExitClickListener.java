package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

	private BillingActivity activity;

	ExitClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Exiting also queries the payment result rather than closing directly.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.queryPayResult();
	}
}
