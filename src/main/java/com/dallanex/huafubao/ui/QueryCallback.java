package com.dallanex.huafubao.ui;

import android.content.Context;

import com.dallanex.huafubao.request.LoadingResponseHandler;

import org.json.JSONObject;

final class QueryCallback extends LoadingResponseHandler {

	private BillingActivity activity;

    QueryCallback(BillingActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    @Override
	public final void onJsonSuccess(final JSONObject jsonObject) {
		super.onJsonSuccess(jsonObject);
		this.activity.customerInfo.parseJson(jsonObject);
	}
}
