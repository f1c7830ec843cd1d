/*
 * Cancel listener for the loading dialog of a DialogResponseHandler. When that dialog is
 * cancelled, it passes the owner's context to RequestSender.cancel.
 */
package com.dallanex.huafubao.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.dallanex.huafubao.request.RequestSender;

final class LoadingCancelListener implements OnCancelListener {
	final DialogResponseHandler owner;

	LoadingCancelListener(DialogResponseHandler owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		RequestSender.cancel(owner.context);
	}
}
