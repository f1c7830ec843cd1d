package com.dallanex.huafubao.view;

import android.view.View;

/**
 * CountDownButton倒计时结束的监听器。
 */
public interface ButtonStateListener {
    void onFinish(View button);
}
