package com.dallanex.huafubao.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮：开始后每秒显示剩余秒数，结束时通知ButtonStateListener。
 */
public class CountDownButton extends Button {

    /** 剩余秒数 */
    int remaining = 0;

    /** 是否已停止 */
    boolean cancelled = true;

    /** 倒计时前的文本 */
    String label = "";

    ButtonStateListener listener;

    final Handler handler = new Handler();

    final Runnable ticker = new CountDownTicker(this);

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountDownListener(ButtonStateListener listener) {
        this.listener = listener;
    }

    public void setCount(int seconds) {
        this.remaining = seconds;
    }

    /**
     * false starts counting down from the count set, true stops it.
     */
    public void setTickerStopped(boolean stopped) {
        handler.removeCallbacks(ticker);
        this.cancelled = stopped;
        if (!stopped) {
            label = getText().toString();
            handler.post(ticker);
        }
    }
}
