package com.dallanex.huafubao.ui;

import android.view.View;

import com.dallanex.huafubao.utils.AppUtils;

final class CodeVerifyClickListener implements View.OnClickListener {

	private BillingActivity activity;

	CodeVerifyClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * The phone is validated locally first; an invalid number stops here without verification.
	 */
	public final void onClick(View view) {
		String phone = this.activity.phoneEdit.getText().toString();
		if (AppUtils.validateMobileNumber(this.activity.context, phone)) {
			BillingActivity.verifyPhone(this.activity, phone);
		}
	}
}
