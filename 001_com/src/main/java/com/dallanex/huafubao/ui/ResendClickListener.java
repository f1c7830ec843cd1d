package com.dallanex.huafubao.ui;

import android.view.View;

import com.dallanex.huafubao.view.CountDownButton;

final class ResendClickListener implements View.OnClickListener {

	private BillingActivity activity;

	ResendClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * A resend disables the button with a count of 40, longer than the 10 used for the first
	 * request.
	 */
	public final void onClick(View view) {
		BillingActivity.resendCode(this.activity);
		((CountDownButton) view).setCount(40);
		((CountDownButton) view).setTickerStopped(false);
		view.setEnabled(false);
	}
}
