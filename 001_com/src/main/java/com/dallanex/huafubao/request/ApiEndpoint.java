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
	DO_wxUserBehavior("");

	private final String url;

	private ApiEndpoint(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}
}
