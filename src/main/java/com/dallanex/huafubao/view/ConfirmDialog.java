/*
 * A themed dialog with an HTML message and two buttons, built from the "hfb_alert" layout, which
 * AppUtil finds by name. Its views are found in onCreate, which Dialog runs when the dialog is
 * first shown, so the setters need the dialog to have been created. onCreate gives both buttons
 * default labels and dismissListener, so either one just closes the dialog until callers replace
 * them through setOkButton or setCancelButton. The dialog is not cancelable, so the back key does
 * not close it.
 */
package com.dallanex.huafubao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.ViewFinder;

/**
 * 带确认和取消按钮的确认框。<br>
 * 
 * 
 */
public final class ConfirmDialog extends Dialog {

    /**
     * 上下文环境.
     */
    Context context;

    /**
     * 确认的点击回调监听器，由外部注入。
     */
    private View.OnClickListener okListener;

    /**
     * 取消的点击回调监听器，由外部注入。
     */
    private View.OnClickListener cancelListener;

    /**
     * 消息文本内容。
     */
    private TextView messageView;

    /**
     * 按钮：确定。
     */
    private Button okButton;

    /**
     * 按钮：取消。
     */
    private Button cancelButton;

    /**
     * 构造一个自定义的Dialog.
     * 
     * @param context 上下文环境
     */
    public ConfirmDialog(Context context) {
        // The theme is resolved by resource name "MyDialog" through AppUtil.getStyleId.
        super(context, AppUtil.getStyleId(context, "MyDialog"));
        this.context = context;
    }

    /**
     * 设置消息文本内容。
     * 
     * @param message 消息文本
     */
    public void setMessage(String message) {
        // Showing first makes sure onCreate has run, so messageView is assigned before the lines
        // below use it.
        if (!this.isShowing()) {
            this.show();
        }
        // The link mask is set before setText so that phone numbers in the new text become
        // tappable links.
        messageView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        // The message is parsed as HTML, so markup such as line-break tags is rendered rather than
        // shown as text.
        messageView.setText(Html.fromHtml(message));

    }

    /**
     * 点击dialog消失监听.
     */
    public View.OnClickListener dismissListener = new DismissClickListener(this);

    /**
     * 设置确认按钮。
     * 
     * @param text 按钮文本
     * @param listener 点击回调监听器
     */
    public void setOkButton(String text, View.OnClickListener listener) {
        okListener = listener;
        // The button is forced visible, so a button hidden in the layout appears once a label and
        // listener are set.
        this.okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
        okButton.setOnClickListener(listener);
    }

    /**
     * 设置取消按钮。
     * 
     * @param text 按钮文本
     * @param listener 点击回调监听器
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        this.cancelListener = listener;
        this.cancelButton.setVisibility(View.VISIBLE);
        this.cancelButton.setText(text);
        this.cancelButton.setOnClickListener(listener);
    }

    /**
     * 初始化控件内容。
     * 
     * @param savedInstanceState 暂未使用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppUtil.getLayoutId(context, "hfb_alert"));
        messageView = (TextView) ViewFinder.findView(this, "tv_content");
        okButton = (Button) ViewFinder.findView(this, "btn_ok");
        cancelButton = (Button) ViewFinder.findView(this, "btn_cancel");
        // 显示[确定]、[取消]操作按钮。
        String texts = " 确  定 ";
        // Both defaults use dismissListener, which only closes this dialog.
        setOkButton(texts, dismissListener);
        texts = " 取  消 ";
        setCancelButton(texts, dismissListener);
        this.setCancelable(false);
    }

}
