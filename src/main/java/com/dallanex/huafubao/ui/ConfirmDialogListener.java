package com.dallanex.huafubao.ui;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {

	private BillingActivity activity;

	ConfirmDialogListener(BillingActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * With smsAllowed the mo1 pair is sent, otherwise the mo2 pair, each message to its own called
	 * number.
	 */
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (this.activity.smsAllowed) {
			BillingActivity.sendSmsMessage(this.activity, this.activity.goodsInfo.mo1Called, this.activity.goodsInfo.mo1Msg);
		} else {
			BillingActivity.sendSmsMessage(this.activity, this.activity.goodsInfo.mo2Called, this.activity.goodsInfo.mo2Msg);
		}
	}
	
}
