package com.dallanex.huafubao.ui;

import android.view.View;

final class LxExitClickListener implements View.OnClickListener {

	private LxBillingActivity activity;

	LxExitClickListener(LxBillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Takes the same finishPayment path as the exit confirm and the dialog cancel.
	 */
	public final void onClick(View view) {
		this.activity.finishPayment();
	}
}
