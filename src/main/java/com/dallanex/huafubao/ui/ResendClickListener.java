package com.dallanex.huafubao.ui;

import android.view.View;

import com.dallanex.huafubao.view.CountDownButton;

final class ResendClickListener implements View.OnClickListener {

	private BillingActivity activity;

	ResendClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Resends the payment SMS and disables the button with a count of 40.
	 */
	public final void onClick(View view) {
		this.activity.sendSmsWithRetry(this.activity.smsAddress, this.activity.smsBody);
		((CountDownButton) view).setCount(40);
		((CountDownButton) view).setTickerStopped(false);
		view.setEnabled(false);
	}
}
