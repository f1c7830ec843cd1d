package com.dallanex.huafubao.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信观察者
 */
public final class SmsCodeObserver extends ContentObserver {
	private Cursor smsCursor = null;
	private Handler handler = null;
	private Activity activity = null;
	private boolean pending = false;
	private SmsCallback callback;
	public String senderAddress = "10658008";
	private String verifyKeyword = "验证码";

	/**
	 * 构造方法
	 * 
	 * @param handler
	 *            处理
	 * @param activity
	 *            Activity
	 */
	public SmsCodeObserver(Handler handler, Activity activity,
			SmsCallback callback) {
		super(handler);
		this.handler = handler;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		smsCursor = activity.managedQuery(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "body", "read" }, null, null,
				"date desc");
		if (smsCursor != null && smsCursor.getCount() > 0) {
			smsCursor.moveToFirst();
			String smsId = smsCursor.getString(0);
			String sender = smsCursor.getString(1);
			String content = smsCursor.getString(2);
			boolean isVerify = checkVerifyCode(sender, content);
			if (isVerify) {
				if (callback != null) {
					String verifyCode = matchVerifyCode(content);

					callback.onVerifyCodeReceived(verifyCode, smsId);
				}
			}
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				smsCursor.close();
			}
		}
	}

	private String matchVerifyCode(String content) {
		String verify = null;
		Pattern patternNum = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher matcher = patternNum.matcher(content);
		if (matcher.find()) {
			verify = matcher.group(0);
		}
		return verify;
	}

	private boolean checkVerifyCode(String sender, String content) {
		boolean isContains = false;
		if (!TextUtils.isEmpty(content)) {
			if (content.contains(verifyKeyword)
					&& sender.startsWith(senderAddress)) {
				isContains = true;
			}
		}
		return isContains;
	}
}
