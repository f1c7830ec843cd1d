/*
 * Restarts the loading icon's spin animation each time its LoadingDialog is shown. It uses the
 * dialog passed to its constructor, not the interface given to onShow.
 */
package com.dallanex.huafubao.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;

/**
 * 开始显示的监听器。<br>
 * 
 * 
 */
final class LoadingStartListener implements OnShowListener {

    /**
     * LoadingDialog.
     */
    final LoadingDialog dialog;

    /**
     * 构造一个LoadingStartListener实例。
     * 
     * @param dialog LoadingDialog
     */
    LoadingStartListener(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // startAnimation restarts the animation from the beginning.
        this.dialog.loadingIcon
                .startAnimation(this.dialog.spinAnimation);
    }

}
