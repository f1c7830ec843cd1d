package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

	private LxBillingActivity activity;

	ExitConfirmListener(LxBillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Confirming the dialog ends the same way as cancelling it.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.finishPayment();
	}
}
