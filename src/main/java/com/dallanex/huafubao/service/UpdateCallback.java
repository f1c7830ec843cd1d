package com.dallanex.huafubao.service;

import android.content.Context;

import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.BehaviorLogger;

import org.json.JSONObject;

final class UpdateCallback extends DialogResponseHandler {

	final SmsBillingUpdateService service;

	UpdateCallback(SmsBillingUpdateService smsBillingUpdateService,
			Context context) {
		super(context);
		service = smsBillingUpdateService;
	}

	@Override
	public void onSuccessData(JSONObject data) {
		super.onSuccessData(data);

		String retCode = AppUtil.getString(data, "retCode");
		if (retCode.equals("0000")) {
			// 上报成功后删除本地行为日志
			BehaviorLogger logger = BehaviorLogger.getInstance(service.appContext);
			logger.context.deleteFile(BehaviorLogger.FILE_NAME);
			logger.events.clear();
		}
	}
}
