package com.dallanex.huafubao.ui;

import android.view.View;

final class QueryAgainClickListener implements View.OnClickListener {

	private BillingActivity activity;

	QueryAgainClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * "再查一次" queries once more; a result still unknown then ends the payment.
	 */
	public final void onClick(View view) {
		this.activity.queryRetried = true;
		this.activity.queryOrder();
	}
}
