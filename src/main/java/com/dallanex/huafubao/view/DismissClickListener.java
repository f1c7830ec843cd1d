/*
 * Closes its ConfirmDialog on click; ConfirmDialog uses it as the default action of both buttons.
 */
package com.dallanex.huafubao.view;

import android.view.View;

/**
 * dialog消失监听器。<br>
 * 
 * 
 */
final class DismissClickListener implements android.view.View.OnClickListener {

    /**
     * 待消失的dialog.
     */
    final ConfirmDialog dialog;

    /**
     * 构造一个消失监听对象.
     * 
     * @param dialog ConfirmDialog
     */
    DismissClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The isShowing check makes a click after the dialog has closed do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
