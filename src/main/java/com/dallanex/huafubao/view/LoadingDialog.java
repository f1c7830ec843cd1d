/*
 * A progress dialog with a spinning icon and a message, built from the "hfb_progress" layout. The
 * constructor inflates the layout, finds the views, loads the animation, and registers a
 * LoadingStartListener so the spin restarts on every show. showWithMessage sets the text and the
 * back-key behaviour, then shows the dialog. Touches outside the dialog never close it.
 */
package com.dallanex.huafubao.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.ViewFinder;

/**
 * 联网中的loading界面。<br>
 * 
 * 
 */
public final class LoadingDialog extends Dialog {

    /**
     * 上下文环境.
     */
    private Context context;

    /**
     * 提示消息View.
     */
    private TextView messageView;

    /**
     * loading图片View.
     */
    ImageView loadingIcon = null;

    /**
     * loading动画.
     */
    Animation spinAnimation = null;

    /**
     * 构造一个默认的LoadingDialog提示框对象。
     * 
     * @param context 上下文环境
     */
    public LoadingDialog(Context context) {
        super(context, AppUtil.getStyleId(context, "MyDialog"));
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        int layoutId = AppUtil.getLayoutId(context, "hfb_progress");
        // The layout is inflated without a parent; only its "dialog_view" container is set as the
        // content, wrapped to its content size.
        View root = LayoutInflater.from(context).inflate(layoutId, null);
        LinearLayout layout = (LinearLayout) ViewFinder
                .findView(root, "dialog_view");
        loadingIcon = (ImageView) ViewFinder.findView(root, "iv_loading");
        spinAnimation = AnimationUtils.loadAnimation(context,
                AppUtil.getAnimId(context, "hfb_loading_animation"));
        // The animation starts here and is started again by LoadingStartListener each time the
        // dialog is shown.
        loadingIcon.startAnimation(spinAnimation);
        messageView = (TextView) ViewFinder.findView(root, "tv_content");
        this.setOnShowListener(new LoadingStartListener(this));
        // 添加contentView
        this.setContentView(layout, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 显示帶有一條消息的loading界面。
     * 
     * @param message 提示消息
     * @param cancelable 是否响应物理返回键
     * @param listener 返回键监听
     */
    public void showWithMessage(String message, boolean cancelable,
            OnCancelListener listener) {
        messageView.setText(message);
        // The flag is applied first; e.g. true with a null listener lets the back key close the
        // dialog with no callback, and false blocks it whatever the listener.
        this.setCancelable(cancelable);
        if (cancelable == true && listener != null) {
            this.setCancelable(true);
            // A listener set by an earlier call stays registered when a later call passes null.
            this.setOnCancelListener(listener);
        }
        this.show();
    }
}
