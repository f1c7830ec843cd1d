package com.dallanex.huafubao.ui;

import android.view.View;

final class PhoneSendClickListener implements View.OnClickListener {

	private BillingActivity activity;

	PhoneSendClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * The entered code is passed on as typed, with no local check here.
	 */
	public final void onClick(View view) {
		this.activity.confirmPay(this.activity.codeEdit.getText().toString());
	}
}
