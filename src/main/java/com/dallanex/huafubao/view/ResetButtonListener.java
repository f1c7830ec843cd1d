/*
 * A ButtonStateListener that restores a CountDownButton when its countdown ends, by enabling it
 * again and putting back the text given at construction.
 */
package com.dallanex.huafubao.view;

import android.view.View;

/**
 * 重设Button的监听器。<br>
 * 
 * 
 */
public final class ResetButtonListener implements ButtonStateListener {

    /**
     * 待设置的原文本内容.
     */
    private String text;

    /**
     * 构造一个重设Button的监听器。
     * 
     * @param text 原文本
     */
    public ResetButtonListener(String text) {
        this.text = text;
    }

    /**
     * 重设CountDownButton可用时的默认文本和可用状态。
     * 
     * @param cdb CountDownButton
     */
    @Override
    public void onFinish(View cdb) {
        // The view is cast to CountDownButton below, so any other View type throws
        // ClassCastException.
        cdb.setEnabled(true);
        ((CountDownButton) cdb).setText(text);
    }

}
