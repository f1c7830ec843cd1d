package com.dallanex.huafubao.model;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.huafubao.PayType;
import com.dallanex.huafubao.util.AppUtil;

import java.io.Serializable;

/**
 * 商户传入参数
 */
public final class CpParams implements Serializable {
	public static boolean isDebug = true;

	public String merId = "";
	public String goodsId = "";
	public String goodsName = "";
	public String orderId = "";
	public String merDate = "";
	public String amount = "";
	public String merPriv = "";
	public String expand = "";
	public String version = "1.0";
	public String sign = "";
	public String imei = "1234567890";
	public String channelId = "";
	public String appId = "";
	public PayType payType;
	public boolean isNetResult = true;
	public String skinId = "1";
	public String mobileId = "";
	// 用户输入的手机号
	public String cusMobile = "";
	// 商品信息
	public String goodsInfo = "";

	public CpParams() {
	}

	/**
	 * 通过context获取imei
	 */
	public CpParams(Context context) {
		imei = AppUtil.getIMEI(context);
	}

	/**
	 * 获取截取后的商品信息
	 */
	public String getGoodsInfoShort() {
		if (TextUtils.isEmpty(goodsInfo)) {
			return "";
		}
		if (goodsInfo.length() >= 60) {
			return goodsInfo.substring(0, 60);
		}
		return goodsInfo;
	}

	/**
	 * 短信指令的附加信息：商户号、商品号和私有信息
	 */
	public String getSmsExtra() {
		return merId + goodsId + getMerPriv();
	}

	public String getMerPriv() {
		if ("".equals(merPriv) || merPriv == null) {
			return "";
		}
		return merPriv;
	}

	public String getExpand() {
		if ("".equals(expand) || expand == null) {
			return "expand";
		}
		return expand;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CP [merid=").append(merId).append(", goodsid=")
				.append(goodsId).append(", orderid=").append(orderId)
				.append(", merdate=").append(merDate).append(", amount=")
				.append(amount).append(", merpriv=").append(merPriv)
				.append(", expand=").append(expand).append(", version=")
				.append(version).append(", sign=").append(sign)
				.append(", imei=").append(imei).append(", isnetresult=")
				.append(isNetResult).append(", mobileid=").append(mobileId)
				.append(", goodsinf=").append(goodsInfo).append(", payType=")
				.append(payType).append("]");
		return builder.toString();
	}
}
