package com.dallanex.huafubao.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dallanex.huafubao.security.cipher.CipherUtil;
import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.request.RequestBuilder;
import com.dallanex.huafubao.request.RequestSender;
import com.dallanex.huafubao.request.ApiEndpoint;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.BehaviorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/*********
 * 计费更新后台服务
 ********/
public class SmsBillingUpdateService extends Service {

	RequestBuilder request;
	DialogResponseHandler callback;
	Context appContext = this;

	int state = 0;
	private String funId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		if (!AppUtil.checkNetwork(this)) {
			stopSelf();
		}

		if (intent == null) {
			stopSelf();
			return;
		}

		funId = intent.getStringExtra("funId");
		if ("stat".equals(funId)) {
			String logContent = BehaviorLogger.getInstance(this).readLog();
			BehaviorLogger.getInstance(this).resetSequence();
			if (TextUtils.isEmpty(logContent)) {
				this.stopSelf();
				return;
			}
			RequestBuilder behaviorRequest = new RequestBuilder(this, ApiEndpoint.DO_wxUserBehavior);
			behaviorRequest.addParam("KEY", logContent);
			UpdateCallback callback = new UpdateCallback(this, this);
			callback.showLoading = false;
			callback.silent = true;
			callback.callOnError = true;

			RequestSender.post(behaviorRequest, callback);

		} else {
			String localMD5 = "";
			File smsBillingFile = new File(getFilesDir() + "/smsBilling.txt");
			if (smsBillingFile.exists()) {
				String smsContent = readEncryptedFile(new File(getFilesDir()
						+ "/smsBilling.txt"));
				localMD5 = md5Hex(smsContent);
			}
			String merId = intent.getStringExtra("merid");
			request = new RequestBuilder(this, ApiEndpoint.DO_UPDATEBILL);
			request.addParam("MD5", localMD5);
			request.addParam("merid", merId);

			callback = new SmsBillingConfigCallback(this, this);
			callback.showLoading = false;
			callback.silent = true;
			RequestSender.post(request, callback);
		}

		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_STICKY;
	}

	/****
	 * 短信MD5 计算
	 ****/
	public static String md5Hex(String message) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = message.getBytes();
			// 获取摘要算法类
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要算法
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 将密文转换成16进制字符串格式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return "";
		}
	}

	/*****
	 * 读加密配置文件
	 ****/
	public static String readEncryptedFile(File file) {
		FileInputStream in = null;
		CipherUtil cutil = null;

		try {
			cutil = new CipherUtil();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			byte[] cipherText = null;
			in = new FileInputStream(file);
			cipherText = new byte[in.available()];
			in.read(cipherText);
			in.close();
			String value = cutil.decrypt(cipherText);

			// 返回的字符串为空时，转换为"{}"
			if ("".equals(value))
				value = "{}";
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return "{}";
	}
}
