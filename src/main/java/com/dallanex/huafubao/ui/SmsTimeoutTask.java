package com.dallanex.huafubao.ui;

/**
 * The payment SMS got no report in time: the online cashier resends or ends (onSmsTimeout), the
 * offline one tries again (retrySend). A report that came first makes it do nothing.
 */
final class SmsTimeoutTask implements Runnable {

	private BillingActivity billingActivity;
	private LxBillingActivity lxBillingActivity;

	SmsTimeoutTask(BillingActivity activity) {
		this.billingActivity = activity;
	}

	SmsTimeoutTask(LxBillingActivity activity) {
		this.lxBillingActivity = activity;
	}

	public final void run() {
		if (billingActivity != null) {
			// The sent report moves the cashier on from READY.
			if (!billingActivity.isFinishing() && billingActivity.state == StageConstants.READY) {
				billingActivity.onSmsTimeout();
			}
		} else if (!lxBillingActivity.isFinishing()) {
			lxBillingActivity.retrySend();
		}
	}
}
