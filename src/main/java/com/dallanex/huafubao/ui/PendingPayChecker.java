package com.dallanex.huafubao.ui;

final class PendingPayChecker implements Runnable {

	private BillingActivity activity;

	PendingPayChecker(BillingActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		 // Retries the pay check only while SMS is allowed, the activity has started and no
		 // verification is pending.
		 if (activity.smsAllowed 
	        		&& activity.started	&& !this.activity.verifyPending) {
	        	BillingActivity.retryPayCheck(activity);
	        }
		
	}

}
