package com.dallanex.huafubao.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 收银台Dialog,设置标题并且点击对话框外部时不关闭
 */
public final class CashierDialog extends AlertDialog {

	public CashierDialog(Context context) {
		// The title is fixed here. Only outside taps are blocked; the back key still cancels.
		super(context);
		super.setTitle("通信账户收银台");
		super.setCanceledOnTouchOutside(false); // do not cancel when touched
												// outside this dialog
	}
}
