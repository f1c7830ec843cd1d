/*
 * Runs one tick of a CountDownButton's countdown on the button's handler. Each tick lowers
 * remaining, shows the label with the count, and posts the button's ticker again at the next whole
 * second of uptime. A cancelled button stops the ticks without a callback; when remaining is
 * already 0 the listener gets onFinish and no further tick is posted.
 */
package com.dallanex.huafubao.view;

import android.os.SystemClock;

/**
 * 倒计时按钮的每秒计时任务。<br>
 * 
 * 
 */
final class CountDownTicker implements Runnable {

    /**
     * 倒计时按钮.
     */
    final CountDownButton button;

    /**
     * 构造一个定时监听器.
     * 
     * @param button CountDownButton
     */
    CountDownTicker(CountDownButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (button.cancelled == true) {
            return;
        }
        // Finish fires on the tick after the count shows (0); starting at 3, the ticks show (2),
        // (1), (0), and the next one calls onFinish.
        if (button.remaining <= 0) {
            if (button.listener != null) {
                button.listener.onFinish(button);
            }
            return;
        }
        button.remaining--;

        button.setText(button.label + " (" + button.remaining + ")");
        button.invalidate();
        // try to tick at exact seconds
        long now = SystemClock.uptimeMillis();
        // Rounds up to the next whole second: now = 12345 gives 12345 + 655 = 13000, and an exact
        // 13000 gives 14000.
        long nextTick = now + (1000L - now % 1000L);
        button.handler.postAtTime(button.ticker, nextTick);
    }
}
