package com.dallanex.huafubao.service;

import android.os.Handler;
import android.os.Message;

import com.dallanex.huafubao.util.AppUtil;

/******
 * 消息处理
 *****/
final class UpgradeHandler extends Handler {

	final AppUpgradeService upgradeService;

	UpgradeHandler(AppUpgradeService appUpgradeService) {
		upgradeService = appUpgradeService;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			AppUtil.toast(upgradeService.getApplicationContext(), "新版本下载成功,开始安装.");
			upgradeService.installApk(upgradeService.apkFile);
			break;
		case -1:
			AppUtil.toast(upgradeService.getApplicationContext(), "新版本下载失败，请稍后再试.");
			upgradeService.notificationManager.cancel(100);
			break;
		}
	}
}
