/*
 * Exercises the SDK's background work under Robolectric against the gateway, context and await
 * helper inherited from SdkTestBase. SmsBillingUpdateService is started with one string extra that
 * picks its job: a merid fetches the billing config from /updateBill.do, and funId=stat uploads
 * the behaviour log. Other tests cover the version check and its notification, the APK download in
 * AppUpgradeService, RequestThread and error reports. The work runs off the test thread, so each
 * test triggers it, polls with await until an effect shows, and then checks device state and the
 * bodies the gateway recorded.
 */
package com.dallanex.huafubao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallanex.huafubao.SdkTestBase;
import com.dallanex.huafubao.model.UpdateInfo;
import com.dallanex.huafubao.request.RequestThread;
import com.dallanex.huafubao.security.cipher.CipherUtil;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.BehaviorLogger;
import com.dallanex.huafubao.util.BillingEvent;
import com.dallanex.huafubao.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends SdkTestBase {

	/**
	 * Runs onCreate and then onStartCommand with flags 0 and start id 1. It returns the instance
	 * so that a test can later ask its shadow whether the service stopped itself.
	 */
	private SmsBillingUpdateService startUpdate(String extra, String value) {
		Intent intent = new Intent(context, SmsBillingUpdateService.class).putExtra(extra, value);
		return Robolectric.buildService(SmsBillingUpdateService.class, intent).create().startCommand(0, 1).get();
	}

	/**
	 * Encrypts the text with CipherUtil, which is how the service stores its config, so the
	 * service reads it as the current config.
	 */
	private void writeConfig(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new CipherUtil().encrypt(text.getBytes("UTF-8")));
		out.close();
	}

	@Test
	public void aNewConfigIsWrittenEncryptedAndTheOldOneKept() throws Exception {
		// The device holds a one-line config and the gateway a two-line one, so their MD5s differ
		// and the gateway answers needUpdate Y with the new content.
		File config = new File(context.getFilesDir(), "smsBilling.txt");
		writeConfig(config, "MERID=9996\n");
		gateway.billingConfig = "MERID=9996\n001.PRICE=1\n";
		final SmsBillingUpdateService service = startUpdate("merid", "9996");
		await(() -> shadowOf(service).isStoppedBySelf());
		// The MD5 sent is that of the decrypted file, which shows that the service read the
		// existing config before asking.
		assertEquals(SmsBillingUpdateService.md5Hex("MERID=9996\n"),
				gateway.bodies("/updateBill.do").get(0).getString("MD5"));
		assertEquals("MERID=9996\n001.PRICE=1\n", new CipherUtil().decrypt(Files.readAllBytes(config.toPath())));
		File old = new File(context.getFilesDir(), "smsBilling_old.txt");
		assertEquals("MERID=9996\n", new CipherUtil().decrypt(Files.readAllBytes(old.toPath())));
	}

	@Test
	public void aMismatchedMd5AsksTwiceMoreAndStops() throws Exception {
		gateway.billingConfig = "MERID=9996\n";
		// The reply carries this override instead of the content's own MD5, so the content the
		// service receives does not check out.
		gateway.configMd5Override = "00000000000000000000000000000000";
		final SmsBillingUpdateService service = startUpdate("merid", "9996");
		await(() -> shadowOf(service).isStoppedBySelf());
		// Sleeping and then letting await run the queued work gives late retries time to reach the
		// gateway before the requests are counted.
		Thread.sleep(300);
		await(() -> true);
		// One request plus two more asks gives three. The content is never accepted, so no config
		// file is written.
		assertEquals(3, gateway.bodies("/updateBill.do").size());
		assertFalse(new File(context.getFilesDir(), "smsBilling.txt").exists());
	}

	@Test
	public void theBehaviourLogIsUploadedAndThenDeleted() throws Exception {
		final BehaviorLogger logger = BehaviorLogger.getInstance(context);
		logger.addEvent(BillingEvent.enterBilling);
		final File log = logger.context.getFileStreamPath(BehaviorLogger.FILE_NAME);
		assertTrue(log.exists());
		// funId=stat sends the log to /wxUserBehavior.do, whose KEY field the gateway appends to
		// behaviorLogs.
		startUpdate("funId", "stat");
		await(() -> !log.exists());
		// The enterBilling event appears as eventType 1001 in the upload. Afterwards the file is
		// deleted and the in-memory event list is emptied.
		assertTrue(gateway.behaviorLogs.get(0).contains("\"eventType\":\"1001\""));
		assertTrue(logger.events.isEmpty());
	}

	@Test
	public void userBehaviorServiceStopsWithNothingToRecord() {
		Intent intent = new Intent(context, UserBehaviorService.class).putExtra("isDelete", true);
		UserBehaviorService service = Robolectric.buildService(UserBehaviorService.class, intent).create()
				.startCommand(0, 1).get();
		// No await is needed, because with isDelete set the service has already stopped itself
		// when startCommand returns.
		assertTrue(service.isDelete);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aNewerVersionPostsANotificationThatStartsTheDownload() throws Exception {
		// The gateway answers retCode 1 with updateInfo and a download URL only when its
		// versionCode is greater than the one the SDK sends.
		gateway.versionCode = "10113";
		gateway.updateInfo = "新版本1.1.13";
		AppUtil.checkVersion(context, new UpdateInfo(), "9996");
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(manager).getNotification(1) != null);
		// The notification has id 1, its ticker is updateInfo, and its content intent starts
		// AppUpgradeService with the gateway's APK URL as downloadUrl.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("新版本1.1.13", notification.tickerText);
		Intent start = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppUpgradeService.class.getName(), start.getComponent().getClassName());
		assertEquals(gateway.address() + "/download/huafubao.apk", start.getStringExtra("downloadUrl"));
		assertEquals("9996", gateway.bodies("/wxVersionUpdate.do").get(0).getString("merid"));

		// Cancelling first makes the next await wait for the notification from
		// AppUtils.requestVersionUpdate, not the one left by AppUtil.checkVersion.
		manager.cancelAll();
		AppUtils.requestVersionUpdate(context, new UpdateInfo(), "9996");
		await(() -> shadowOf(manager).getNotification(1) != null);
		start = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(gateway.address() + "/download/huafubao.apk", start.getStringExtra("downloadUrl"));
	}

	@Test
	public void theApkIsDownloadedAndOfferedForInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The gateway serves these six bytes, so a six-byte file below means the whole body was
		// written.
		gateway.apk = new byte[] { 'P', 'K', 3, 4, 1, 2 };
		String url = gateway.address() + "/download/huafubao.apk";
		Intent intent = new Intent(context, AppUpgradeService.class).putExtra("downloadUrl", url);
		Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1);
		final Application application = RuntimeEnvironment.getApplication();
		await(() -> ShadowToast.showedToast("新版本下载成功,开始安装."));
		Intent install = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(6, apk.length());
		assertTrue(apk.getPath().contains("/dallanex/huafubao/download/"));
	}

	@Test
	public void aFailedDownloadToastsAndCancelsTheNotification() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nothing listens on loopback port 1, so the connection fails and the failure path runs.
		Intent intent = new Intent(context, AppUpgradeService.class).putExtra("downloadUrl",
				"http://127.0.0.1:1/none.apk");
		Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1);
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification, id 100, is already posted when startCommand returns. It is
		// gone once the failure toast shows.
		assertNotNull(shadowOf(manager).getNotification(100));
		await(() -> ShadowToast.showedToast("新版本下载失败，请稍后再试."));
		assertEquals(null, shadowOf(manager).getNotification(100));
	}

	@Test
	public void requestThreadPostsTheVersionCheckAndHandsOnTheReply() throws Exception {
		final List<Message> messages = new ArrayList<Message>();
		// The handler runs on the main looper so that await can deliver the reply. Message.obtain
		// copies the message because the looper recycles the original after handleMessage.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		// The body's versionCode 3 is below the gateway's default 10112, so the reply carries
		// retCode 1 and the huafubao.apk URL.
		new RequestThread(handler, RequestThread.REQUEST_CHECK_VERSION, "{\"versionCode\":\"3\"}").start();
		await(() -> messages.size() == 1);
		assertEquals(RequestThread.REQUEST_CHECK_VERSION, messages.get(0).what);
		assertTrue(String.valueOf(messages.get(0).obj).contains("\"retCode\":\"1\""));
		assertTrue(String.valueOf(messages.get(0).obj).contains("huafubao.apk"));
	}

	@Test
	public void anErrorReportReachesTheGateway() throws Exception {
		// The text goes out as the error field of /wxError.do, which the gateway appends to
		// errorReports.
		AppUtil.postErrorInfo(context, "bad config");
		await(() -> gateway.errorReports.size() == 1);
		assertEquals("bad config", gateway.errorReports.get(0));
	}
}
