/*
 * Handles download-result messages for AppUpgradeService: what 0 shows a success message and
 * installs the service's APK, what -1 shows a failure message and cancels notification 100, and
 * any other code is ignored.
 */
package com.dallanex.huafubao.service;

import android.os.Handler;
import android.os.Message;
import com.dallanex.huafubao.util.MessageUtil;

final class UpgradeHandler extends Handler {

    final AppUpgradeService service;

    UpgradeHandler(AppUpgradeService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            // 下载成功
            MessageUtil.showMessage(service.getApplicationContext(), "新版本下载成功,开始安装.");
            // Reads apkFile when the message is handled, so it must be set before code 0 is sent.
            service.installApk(service.apkFile);
            break;
        case -1:
            // 下载失败
            MessageUtil.showMessage(service.getApplicationContext(), "新版本下载失败，请稍后再试.");
            service.notificationManager.cancel(100);
            break;
        }
    }
}
