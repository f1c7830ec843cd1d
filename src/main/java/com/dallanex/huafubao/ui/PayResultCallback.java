package com.dallanex.huafubao.ui;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.huafubao.core.config.PaySdk;
import com.dallanex.huafubao.model.GoodsInfo;
import com.dallanex.huafubao.request.LoadingResponseHandler;
import com.dallanex.huafubao.utils.AppUtils;

import org.json.JSONObject;

final class PayResultCallback extends LoadingResponseHandler {

	private BillingActivity activity;

	PayResultCallback(BillingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onJsonSuccess(JSONObject jsonObject) {
		super.onJsonSuccess(jsonObject);
		GoodsInfo goodsInfo = this.activity.goodsInfo;
		goodsInfo.retCode = AppUtils.getJsonString(jsonObject, "retCode");
		AppUtils.getJsonString(jsonObject, "retMsg");
		goodsInfo.payChannel = AppUtils.getJsonString(jsonObject, "payChnl");
		// a missing channel is treated as an SDK payment
		if (TextUtils.isEmpty(goodsInfo.payChannel)) {
			goodsInfo.payChannel = "SDK";
		}
		// PAYCHNL is true only for the SDK channel, compared ignoring case, so "sdk" also counts.
		PaySdk.putBoolean("PAYCHNL", "SDK".equalsIgnoreCase(goodsInfo.payChannel));
		goodsInfo.cid = AppUtils.getJsonString(jsonObject, "cid");
		// An empty cid leaves the previously stored cid unchanged.
		if (!TextUtils.isEmpty(goodsInfo.cid)) {
			PaySdk.setCid(goodsInfo.cid);
		}
		// Success requires retCode to be exactly "0000". The goods fields below are filled only
		// then; otherwise they keep their earlier values.
		goodsInfo.success = goodsInfo.retCode.equals("0000");
		if (goodsInfo.success) {
			AppUtils.getJsonString(jsonObject, "merName");
			goodsInfo.goodsName = AppUtils.getJsonString(jsonObject, "goodsName");
			goodsInfo.amount = AppUtils.getJsonString(jsonObject, "amount");
			AppUtils.getJsonString(jsonObject, "cusPhone");
			goodsInfo.servType = AppUtils.getJsonValue(jsonObject, "servType");
			goodsInfo.servMonth = AppUtils.getJsonValue(jsonObject, "servMonth");
			goodsInfo.mo1Called = AppUtils.getJsonString(jsonObject, "mo1Called");
			goodsInfo.mo1Msg = AppUtils.getJsonString(jsonObject, "mo1Msg");
			goodsInfo.mo2Called = AppUtils.getJsonString(jsonObject, "mo2Called");
			goodsInfo.mo2Msg = AppUtils.getJsonString(jsonObject, "mo2Msg");
			goodsInfo.directPay = AppUtils.getJsonString(jsonObject, "isDirectPay");
		}
		// HFB shows step 1 and sends the mo1 SMS while goods info is incomplete. CARDPAY shows
		// step 3, and VERIFYCODE shows step 4.
		switch (this.activity.orderInfo.payType) {
			case HFB:
				this.activity.showStep(1);
				if (!this.activity.goodsInfo.isComplete()) {
					BillingActivity.sendSmsMessage(this.activity, this.activity.goodsInfo.mo1Called, this.activity.goodsInfo.mo1Msg);
					return;
				}
				break;
			case CARDPAY:
				this.activity.showStep(3);
				return;
			case VERIFYCODE:
				this.activity.showStep(4);
				break;
			default:
				break;
		}
		
	}
}
