package com.dallanex.huafubao.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dallanex.huafubao.service.SmsBillingUpdateService;

/**
 * 网络状态改变的监听器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isOk = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			isOk = info.isAvailable();
		}
		if (isOk) {
			// 进行计费更新
			Intent updateService = new Intent(context,
					SmsBillingUpdateService.class);
			Activity activity = (Activity) context;
			Bundle bundle = activity.getIntent().getExtras();
			String merId = bundle.getString("merid");
			updateService.putExtra("merid", merId);
			context.startService(updateService);
		}
	}
}
