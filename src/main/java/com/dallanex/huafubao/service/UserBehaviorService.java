package com.dallanex.huafubao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/*********
 * 用户行为后台服务
 ********/
public class UserBehaviorService extends Service {

	public boolean isDelete = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		if (intent == null) {
			stopSelf();
			return;
		}

		String userBehavior = intent.getStringExtra("userBehavior");

		isDelete = intent.getBooleanExtra("isDelete", false);
		if (TextUtils.isEmpty(userBehavior)) {
			stopSelf();
			return;
		}
	}
}
