package com.dallanex.huafubao.service;

import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.net.URLEncoder;

/*******
 * 下载线程
 *******/
final class DownloadThread extends Thread {

	final AppUpgradeService service;

	DownloadThread(AppUpgradeService appUpgradeService) {
		service = appUpgradeService;
	}

	@Override
	public void run() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			service.handler.sendEmptyMessage(-1);
			service.stopSelf();
			return;
		}
		if (service.downloadDir == null) {
			service.downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/dallanex/huafubao/download");
		}
		if (service.downloadDir.exists() || service.downloadDir.mkdirs()) {
			service.apkFile = new File(service.downloadDir.getPath() + "/" + URLEncoder.encode(service.downloadUrl));
			if (service.apkFile.exists() && service.apkFile.isFile()
					&& service.isApkValid(service.apkFile.getPath())) {
				service.installApk(service.apkFile);
			} else {
				try {
					AppUpgradeService.downloadFile(service.downloadUrl, service.apkFile, service.downloadCallback);
				} catch (Exception e) {
					Message msg = service.handler.obtainMessage();
					msg.what = -1;
					service.handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		} else {
			service.handler.sendEmptyMessage(-1);
		}
		service.stopSelf();
	}
}
