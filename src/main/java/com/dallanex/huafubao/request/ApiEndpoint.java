package com.dallanex.huafubao.request;

/**
 * Each constant carries its URL. RequestBuilder.buildEntity also switches on the constant, so a
 * new endpoint whose body must be encrypted needs a case there.
 */
public enum ApiEndpoint {
	NONE(""),

	DO_WxOrder("https://gateway.example/hfwebbusi/pay/wxOrder.do"),
	DO_WxOrderEx("https://gateway.example/hfwebbusi/wx/wxOrder.do"),
	DO_WxQueryOrder("https://gateway.example/hfwebbusi/pay/wxQueryOrder.do"),
	DO_WxHforder("https://gateway.example/hfwebbusi/pay/wxHforder.do"),
	DO_WxSms("https://gateway.example/hfwebbusi/pay/wxSms.do"),
	DO_verifyCode("https://gateway.example/hfwebbusi/wx/verifyCode.do"),
	DO_verifyPay("https://gateway.example/hfwebbusi/wx/verifyPay.do"),

	DO_VersionUpdate("https://gateway.example/hfwebbusi/pay/wxVersionUpdate.do"),

	DO_wxUser("https://gateway.example/hfwebbusi/wx/clientUser.do"),
	DO_wxUserBehavior("https://gateway.example/hfwebbusi/wx/wxUserBehavior.do"),

	DO_FETCHMO("https://gateway.example/hfwebbusi/pay/fetchMo.do"),
	DO_ZhPay("https://gateway.example/hfwebbusi/pay/zhPay.do"),
	DO_BSVerifyCodePay("https://gateway.example/hfwebbusi/pay/bsVerifyCodePay.do"),
	DO_ZhWxQueryOrder("https://gateway.example/hfwebbusi/pay/zhWxQueryOrder.do"),
	DO_UPDATEBILL("https://gateway.example/hfwebbusi/pay/updateBill.do"),
	DO_wxError("https://gateway.example/hfwebbusi/wx/wxError.do");

	/** The JVM property that points the gateway's scheme and host at another address. */
	public static final String GATEWAY_PROPERTY = "huafubao.gateway";

	private final String url;

	private ApiEndpoint(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return resolve(this.url);
	}

	/**
	 * The url with its scheme and host replaced by the GATEWAY_PROPERTY's value, when it is set.
	 */
	public static String resolve(String url) {
		String gateway = System.getProperty(GATEWAY_PROPERTY);
		if (gateway == null || "".equals(gateway) || "".equals(url)) {
			return url;
		}
		return url.replaceFirst("^[a-z]+://[^/]+", gateway);
	}
}
