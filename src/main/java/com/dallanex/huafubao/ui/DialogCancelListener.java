package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	private LxBillingActivity activity;

	DialogCancelListener(LxBillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Dismissing the dialog, for example with the back key, also goes through finishPayment.
	 */
	public final void onCancel(DialogInterface dialogInterface) {
		this.activity.finishPayment();
	}
}
