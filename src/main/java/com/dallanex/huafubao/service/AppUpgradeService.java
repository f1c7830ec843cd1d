/*
 * A started service that reads downloadUrl from its intent, posts a download notification with id
 * 100 and starts a DownloadThread. When the download listener's onComplete fires, it sends message
 * 0 to UpgradeHandler. The package-level helpers hand downloading, APK validation and installation
 * to UpdateDownloader.
 */
package com.dallanex.huafubao.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dallanex.huafubao.update.UpdateDownloader;
import com.dallanex.huafubao.util.AppUtil;

import java.io.File;

/*********
 * 新版本下载安装服务：从通知的 downloadUrl 下载 APK 到外部存储并安装
 ********/
public class AppUpgradeService extends Service {

	String downloadUrl;
	File downloadDir;
	File apkFile;
	NotificationManager notificationManager;
	final Handler handler = new UpgradeHandler(this);

	/** 下载完成后通知安装 */
	final UpdateDownloader.DownloadListener downloadCallback = new UpdateDownloader.DownloadListener() {
		@Override
		public void onProgress(int percent) {
		}

		@Override
		public void onComplete() {
			// Only an empty message 0 is sent; UpgradeHandler decides what follows a completed
			// download.
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent stops the service at once, with nothing downloaded.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		downloadUrl = intent.getStringExtra("downloadUrl");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 下载中的通知，下载失败时由UpgradeHandler取消
		Notification notify = new Notification();
		notify.icon = AppUtil.getDrawableId(this, "hfb_application");
		notify.tickerText = "正在下载新版本";
		notify.setLatestEventInfo(this, "支付提示更新", "正在下载新版本",
				PendingIntent.getService(this, 0, new Intent(), 0));
		notificationManager.notify(100, notify);
		new DownloadThread(this).start();
		// With START_NOT_STICKY the system does not restart the service if the process is killed,
		// so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	static long downloadFile(String url, File destFile, UpdateDownloader.DownloadListener listener)
			throws Exception {
		return UpdateDownloader.downloadFile(url, destFile, false, listener);
	}

	boolean isApkValid(String path) {
		return new UpdateDownloader(this).isApkValid(path);
	}

	void installApk(File file) {
		new UpdateDownloader(this).installApk(file);
	}
}
