package com.dallanex.huafubao.ui;

import com.dallanex.huafubao.receivers.SmsStatusCallback;

final class SmsStatusListener implements SmsStatusCallback {

	private LxBillingActivity activity;

	SmsStatusListener(LxBillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * The radio sent the command: the timeout is dropped and the payment ends as paid.
	 */
	public final void onSendSuccess() {
		this.activity.handler.removeCallbacks(this.activity.timeoutTask);
		this.activity.paySuccess = true;
		this.activity.finishPayment();
	}

	/**
	 * The send failed: the timeout is dropped and the command is sent again, three tries in all.
	 */
	public final void onSendFailed() {
		this.activity.handler.removeCallbacks(this.activity.timeoutTask);
		this.activity.retrySend();
	}
}
