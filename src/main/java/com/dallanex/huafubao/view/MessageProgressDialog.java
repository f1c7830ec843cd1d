package com.dallanex.huafubao.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

/**
 * @description: progress dialog used to show a waiting message
 */
public final class MessageProgressDialog extends ProgressDialog {

    public MessageProgressDialog(Context context) {
        super(context);
        super.setCanceledOnTouchOutside(false);
    }

    /**
     * show the specified message to user; display the progress dialog
     * 
     * @param message
     *            the message to be shown
     * @param isCancelable
     *            if the progress dialog can be canceled; if true, then user can
     *            cancel waiting program
     * @param cancelAction
     *            the specified action on cancel event
     */
    public final void showMessage(String message, boolean isCancelable,
            OnCancelListener cancelAction) {
        super.setMessage(message);
        // With false, the back key cannot dismiss the dialog either.
        super.setCancelable(isCancelable);
        // The listener is set only for cancelable calls. One passed with isCancelable false is
        // ignored, and a listener from an earlier call stays attached.
        if (isCancelable && cancelAction != null) {
            super.setCancelable(true);
            super.setOnCancelListener(cancelAction);
        }

        super.show();
    }
}
