package com.dallanex.huafubao.ui;

import android.view.View;

import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.view.CountDownButton;

import org.json.JSONObject;

final class CountDownClickListener implements View.OnClickListener {

	private BillingActivity activity;

	/** The order reply, whose fields go into the verify-code request. */
	private JSONObject order;

	CountDownClickListener(BillingActivity activity, JSONObject order) {
		this.activity = activity;
		this.order = order;
	}

	/**
	 * "获取验证码": a China Mobile number requests the code, and the button counts down 60 s.
	 * Only code messages newer than the inbox's newest now are taken.
	 */
	public final void onClick(View view) {
		String phone = this.activity.phoneEdit.getText().toString();
		if (AppUtil.isCMCCPhoneToast(this.activity, phone)) {
			this.activity.lastSmsId = this.activity.readLastSmsId();
			this.activity.requestVerifyCode(this.order, phone);
			((CountDownButton) view).setCount(60);
			((CountDownButton) view).setTickerStopped(false);
			view.setEnabled(false);
		}
	}
}
