/*
 * Handles the step 1 pay button, which pays by SMS. While smsAllowed is true it sends the goods
 * SMS content to the goods SMS number; otherwise it sends the confirm content to the confirm
 * number. Each click shows a progress dialog, schedules a PendingPayChecker and then sends.
 */
package com.dallanex.huafubao.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.dallanex.huafubao.utils.AppUtils;
import com.dallanex.huafubao.utils.DialogUtils;

final class PayButtonListener implements OnClickListener {
	
	private BillingActivity activity;

	PayButtonListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// smsAllowed is false here only after an earlier send threw, so the next click takes the
		// confirm branch.
		if (activity.smsAllowed) {
			String smsNumber = activity.goodsInfo.smsNumber;
			String smsContent = activity.goodsInfo.smsContent;
			AppUtils.dismissDialog(activity.dialog);
			// With no number to send to, a reorder dialog is shown and nothing is scheduled or
			// sent.
			if (TextUtils.isEmpty(smsNumber)) {
				activity.dialog = DialogUtils.showDialogWithTitle(
						activity.activity, "下单失败，请重新操作!", "重新下单",
						activity.okListener);
				return;
			}
			if (activity.smsAllowed) {
				activity.dialog = DialogUtils.showProgressDialog(
						activity.activity, "正在以短信提交订单，请稍候...", false);
			} else {
				activity.dialog = DialogUtils.showProgressDialog(
						activity.activity, "正在以短信形式确认支付，请稍候...", false);
			}
			// Scheduled before the send on the main thread's Handler, so the check runs 17 seconds
			// later (17 × 1000 ms) even when sending fails.
			new Handler().postDelayed(new PendingPayChecker(activity),
					17 * 1000);
			try {
				AppUtils.sendSms(activity.activity, smsNumber, smsContent);
			} catch (Exception e) {
				// A failed send turns off smsAllowed and replaces the progress dialog with a
				// permission prompt.
				activity.smsAllowed = false;
				AppUtils.dismissDialog(activity.dialog);
				activity.dialog = DialogUtils.showDialog(
						activity.activity, "请允许使用短信权限。",
						activity.okListener);
			}
		} else {
			String confirmNumber = activity.goodsInfo.confirmNumber;
			String confirmContent = activity.goodsInfo.confirmContent;
			AppUtils.dismissDialog(activity.dialog);
			if (TextUtils.isEmpty(confirmNumber)) {
				activity.dialog = DialogUtils.showDialogWithTitle(
						activity.activity, "下单失败，请重新操作!", "重新下单",
						activity.okListener);
				return;
			}
			if (activity.smsAllowed) {
				activity.dialog = DialogUtils.showProgressDialog(
						activity.activity, "正在以短信提交订单，请稍候...", false);
			} else {
				activity.dialog = DialogUtils.showProgressDialog(
						activity.activity, "正在以短信形式确认支付，请稍候...", false);
			}
			new Handler().postDelayed(new PendingPayChecker(activity),
					17 * 1000);
			try {
				AppUtils.sendSms(activity.activity, confirmNumber, confirmContent);
			} catch (Exception e) {
				activity.smsAllowed = false;
				AppUtils.dismissDialog(activity.dialog);
				activity.dialog = DialogUtils.showDialog(
						activity.activity, "请允许使用短信权限。", activity.okListener);
			}
		}
	}
}
