package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	private BillingActivity activity;

	DialogCancelListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Dismissing the dialog, for example with the back key, also goes through finishWithResult.
	 */
	public final void onCancel(DialogInterface dialogInterface) {
		this.activity.finishWithResult();
	}
}
