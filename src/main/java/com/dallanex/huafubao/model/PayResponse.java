package com.dallanex.huafubao.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.PrefsStore;

import org.json.JSONObject;

/**
 * 充值接口返回信息
 */
public final class PayResponse {

	// 0000 成功
	public String retCode = "";
	public String retMsg = "";
	public String merName = "";
	public String goodsName = "";
	public String amount = "";
	public String cusPhone = "";
	public int servType;
	public int servMonth = 0;
	public String mo1Called = "";
	public String mo1Msg = "";
	public String mo2Called = "";
	public String mo2Msg = "";
	public String orderId = "";
	public String extraInfo = "";
	public String serviceName = "";
	public String businessType = "";
	public String payChannel = "";
	public String isDirectPay = "0";
	public String payInfo = "";
	public String clientId = "";
	public boolean success = false;

	/**
	 * 获取带单位的充值金额
	 */
	public String getAmountText() {
		String unit = "";
		try {
			if (servType == 2) {
				unit = "元";
			} else {
				if (servMonth == 1) {
					unit = "元/月";
				} else if (servMonth == 0) {
					unit = "元";
				} else {
					unit = "元/" + servMonth + "月";
				}
			}
		} catch (Exception e) {
		}
		return AppUtil.convertCent2DollarShort(amount) + unit;
	}

	public boolean isDirect() {
		if (TextUtils.isEmpty(isDirectPay)) {
			return false;
		}
		if ("1".equals(isDirectPay)) {
			return true;
		} else {
			return false;
		}
	}

	public void parse(JSONObject json) {
		retCode = AppUtil.getString(json, "retCode");
		retMsg = AppUtil.getString(json, "retMsg");
		serviceName = AppUtil.getString(json, "servicename");
		businessType = AppUtil.getString(json, "businesstype");
		payChannel = AppUtil.getString(json, "payChnl");
		if (TextUtils.isEmpty(payChannel)) {
			payChannel = "SDK";
		}
		// 记录充值渠道是否为SDK
		boolean isSdk = "SDK".equalsIgnoreCase(payChannel);
		String key = "PAYCHNL";
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = PrefsStore.prefs.edit();
			editor.putBoolean(key.toLowerCase(), isSdk);
			editor.commit();
		}
		clientId = AppUtil.getString(json, "clientid");
		if (!TextUtils.isEmpty(clientId)) {
			PrefsStore.saveValue("clientid", clientId);
		}
		success = retCode.equals("0000");
		if (success) {
			merName = AppUtil.getString(json, "mername");
			goodsName = AppUtil.getString(json, "goodsname");
			amount = AppUtil.getString(json, "amount");
			cusPhone = AppUtil.getString(json, "cusphone");
			servType = AppUtil.getInt(json, "servtype");
			servMonth = AppUtil.getInt(json, "servmonth");
			mo1Called = AppUtil.getString(json, "mo1Called");
			mo1Msg = AppUtil.getString(json, "mo1Msg");
			mo2Called = AppUtil.getString(json, "mo2Called");
			mo2Msg = AppUtil.getString(json, "mo2Msg");
			payInfo = AppUtil.getString(json, "payInfo");
			isDirectPay = AppUtil.getString(json, "isDirectPay");
		}
	}
}
