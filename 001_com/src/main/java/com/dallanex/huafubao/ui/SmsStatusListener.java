package com.dallanex.huafubao.ui;

import com.dallanex.huafubao.receivers.SmsCallback;
import com.dallanex.huafubao.utils.AppUtils;
import com.dallanex.huafubao.utils.DialogUtils;

final class SmsStatusListener implements SmsCallback {

	private BillingActivity activity;

	SmsStatusListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * The progress dialog always closes first. With smsAllowed, the receiver is switched off and
	 * the result is queried only if goods info is complete.
	 */
	public final void onSmsSent() {
		new StringBuilder("短信发送成功，是否第一条：").append(this.activity.smsAllowed);
		AppUtils.dismissDialog(this.activity.dialog);
		if (this.activity.smsAllowed) {
			BillingActivity.setSmsReceiverActive(this.activity, false);
			if (this.activity.goodsInfo.isComplete()) {
				this.activity.queryPayResult();
				return;
			}
			return;
		} else if (this.activity.orderInfo.directPay) {
			this.activity.queryPayResult();
			return;
		} else {
			this.activity.queryPayResult();
			return;
		}
	}

	/**
	 * Sets the SMS error flag, then offers a resend through retryListener, or cancel.
	 */
	public final void onSmsFailed() {
		BillingActivity.showSmsError(this.activity, true);
		AppUtils.dismissDialog(this.activity.dialog);
		DialogUtils.showCashierDialog(this.activity.context, "短信发送失败！", "重发", this.activity.retryListener, "取消",
				DialogUtils.dismissListener);
	}
}
