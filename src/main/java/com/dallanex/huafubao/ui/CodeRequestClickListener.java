package com.dallanex.huafubao.ui;

import android.view.View;

import com.dallanex.huafubao.utils.AppUtils;
import com.dallanex.huafubao.view.CountDownButton;

final class CodeRequestClickListener implements View.OnClickListener {

	private BillingActivity activity;

	CodeRequestClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only a valid number requests a code. The button is then disabled and starts counting down
	 * from 10.
	 */
	public final void onClick(View view) {
		String phone = this.activity.phoneEdit.getText().toString();
		if (AppUtils.validateMobileNumber(this.activity.context, phone)) {
			BillingActivity.requestSmsCode(this.activity, phone);
			((CountDownButton) view).setCount(10);
			((CountDownButton) view).setTickerStopped(false);
			view.setEnabled(false);
		}
	}
}
