package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.core.config.PaySdk;
import com.dallanex.huafubao.request.LoadingResponseHandler;
import com.dallanex.huafubao.utils.AppUtils;

import org.json.JSONObject;

final class CidCallback extends LoadingResponseHandler {

	private BillingActivity activity;

	CidCallback(BillingActivity billingActivity, Context context) {
		super(context);
		this.activity = billingActivity;
	}

	@Override
	public final void onJsonSuccess(JSONObject jsonObject) {
		super.onJsonSuccess(jsonObject);
		// The cid is stored and marked ready before requestOrder runs, so the order request always
		// follows cid retrieval.
		PaySdk.setCid(AppUtils.getJsonString(jsonObject, "cid"));
		BillingActivity.setCidReady(this.activity, true);
		this.activity.requestOrder();
	}
}
