package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {

	private LxBillingActivity activity;

	RetryDialogListener(LxBillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sends the command again while tries are left.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.retrySend();
	}
}
