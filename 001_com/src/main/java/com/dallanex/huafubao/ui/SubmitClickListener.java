package com.dallanex.huafubao.ui;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

	private BillingActivity activity;

	SubmitClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Takes the same finishWithResult path as dialog submit and dialog cancel.
	 */
	public final void onClick(View view) {
		this.activity.finishWithResult();
	}
}
