package com.dallanex.huafubao.ui;

import com.dallanex.huafubao.model.CpParams;
import com.dallanex.huafubao.receivers.SmsStatusCallback;
import com.dallanex.huafubao.util.BillingEvent;

/**
 * The radio's report on the payment SMS: sent moves on to the result query, failed resends
 * while tries are left (three in all) and then ends the payment.
 */
final class BillingSmsStatusCallback implements SmsStatusCallback {

	private final BillingActivity activity;

	BillingSmsStatusCallback(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSendSuccess() {
		// Each part of a long message reports; the first report moves on.
		if (activity.state != StageConstants.READY) {
			return;
		}
		activity.statLogger.addEvent(BillingEvent.smsSendSuccess);
		activity.state = StageConstants.WAITING_RESULT;
		activity.queryOrder();
	}

	@Override
	public final void onSendFailed() {
		if (activity.state != StageConstants.READY) {
			return;
		}
		CpParams.isDebug = false;
		activity.statLogger.addEvent(BillingEvent.smsSendFail);
		activity.firstSend = false;
		activity.trySendCount++;
		if (activity.trySendCount < 3) {
			activity.sendSmsWithRetry(activity.smsAddress, activity.smsBody);
		} else {
			activity.finishPayment();
		}
	}
}
