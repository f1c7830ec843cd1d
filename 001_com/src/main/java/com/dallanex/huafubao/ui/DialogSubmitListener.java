package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class DialogSubmitListener implements DialogInterface.OnClickListener {

	private BillingActivity activity;

	DialogSubmitListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Confirming the dialog ends the same way as cancelling it.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.finishWithResult();
	}
}
