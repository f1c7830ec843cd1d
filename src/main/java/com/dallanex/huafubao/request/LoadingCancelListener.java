package com.dallanex.huafubao.request;

import android.content.DialogInterface;

/**
 * When the owner's progress dialog is cancelled, cancels every request registered under the
 * owner's context.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	private LoadingResponseHandler owner;

	LoadingCancelListener(LoadingResponseHandler loadingResponseHandler) {
		this.owner = loadingResponseHandler;
	}

	public final void onCancel(DialogInterface dialog) {
		RequestSender.cancel(owner.context);
	}
}
