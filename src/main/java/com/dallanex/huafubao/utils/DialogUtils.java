/*
 * Builds and shows alert and progress dialogs with fixed titles and default button labels, and
 * returns each shown dialog so the caller can dismiss it later. Every builder first returns null
 * if the context is an Activity that is finishing, so no window is shown for a screen that is
 * going away; callers must handle that null. showDialog, showDialogWithTitle and showCashierDialog
 * all go through buildDialog, while the confirm and progress variants build their own. The shared
 * dismissListener only closes the dialog.
 */
package com.dallanex.huafubao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogUtils {
    /**
     * One shared stateless instance passed by callers that only need the button to close the
     * dialog.
     */
    public static DialogInterface.OnClickListener dismissListener = new DismissClickListener();

    public static Dialog showConfirmDialog(Context ctx, String msg, String ok, DialogInterface.OnClickListener okHandler, DialogInterface.OnClickListener cancelHandler) {
        if ((ctx instanceof Activity) && ((Activity) ctx).isFinishing()) {
            return null;
        }

        // Unlike buildDialog, this builder stays cancelable, so Back can close the dialog without
        // either handler running.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setMessage(msg).setTitle("通信账户收银台");
        builder.setPositiveButton(ok, okHandler);
        builder.setNegativeButton("取消", cancelHandler);

        AlertDialog dlg = builder.create();

        dlg.show();

        return dlg;
    }

    public static Dialog showProgressDialog(Context ctx, String msg, boolean cancelable) {
        if ((ctx instanceof Activity) && ((Activity) ctx).isFinishing()) {
            return null;
        }

        ProgressDialog dlg = new ProgressDialog(ctx);

        dlg.setTitle("通信账户收银台");
        dlg.setMessage(msg);
        dlg.setCancelable(cancelable);
        // Outside touches are ignored even when cancelable is true, so only Back can cancel it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(null);
        dlg.show();

        return dlg;
    }

    public static Dialog showDialog(Context ctx, String msg, DialogInterface.OnClickListener listener) {
        // The negative listener is null, so buildDialog adds no cancel button and the "取消" label
        // is unused.
        return buildDialog(ctx, "提示", msg, "确定", listener, "取消", null);
    }

    public static Dialog showDialogWithTitle(Context ctx, String msg, String buttonText, DialogInterface.OnClickListener listener) {
        return buildDialog(ctx, "提示", msg, buttonText, listener, "取消", null);
    }

    private static Dialog buildDialog(Context ctx, String title, String message, String positiveButton, DialogInterface.OnClickListener positiveListener, String negativeButton, DialogInterface.OnClickListener negativeListener) {
        if ((ctx instanceof Activity) && ((Activity) ctx).isFinishing()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // Not cancelable, so Back does not close the dialog; a button press is the only way out.
        builder.setCancelable(false);
        builder.setMessage(message).setTitle(title);

        if (TextUtils.isEmpty(positiveButton)) {
            positiveButton = "确定";
        }

        builder.setPositiveButton(positiveButton, positiveListener);

        if (TextUtils.isEmpty(negativeButton)) {
            negativeButton = "取消";
        }

        // The negative button is added only when a listener is given; an empty label alone does
        // not add it.
        if (negativeListener != null) {
            builder.setNegativeButton(negativeButton, negativeListener);
        }

        AlertDialog dlg = builder.create();

        dlg.show();

        return dlg;
    }

    public static Dialog showCashierDialog(Context ctx, String message, String okText, DialogInterface.OnClickListener okHandler, String cancelText, DialogInterface.OnClickListener cancelHandler) {
        return buildDialog(ctx, "通信账户收银台", message, okText, okHandler, cancelText, cancelHandler);
    }
}
