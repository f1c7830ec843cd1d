/*
 * Click listener that closes the owning DialogResponseHandler's error dialog, but only when that
 * dialog exists and is currently showing.
 */
package com.dallanex.huafubao.dialog;

import android.view.View;
import android.view.View.OnClickListener;

final class LoadingDismissListener implements OnClickListener {
	final DialogResponseHandler owner;

	LoadingDismissListener(DialogResponseHandler owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		if (owner.errorDialog != null && owner.errorDialog.isShowing()) {
			owner.errorDialog.dismiss();
		}
	}
}
