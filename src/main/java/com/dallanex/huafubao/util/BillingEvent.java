package com.dallanex.huafubao.util;

/**
 * 收银台记录的用户行为事件类型，code 为上报的事件编号
 */
public enum BillingEvent {
	enterBilling("1001"),
	fetchMoReq("1002"),
	orderReq("1003"),
	autoMobile("1004"),
	codeReq("1005"),
	autoInputCode("1006"),
	payReq("1007"),
	queryReq("1008"),
	sms1Send("1009"),
	sms2Send("1010"),
	smsSendSuccess("1011"),
	smsSendFail("1012"),
	smsIntercept("1013"),
	smsTimeout("1014"),
	reqError("1015"),
	homeBackBtn("1016"),
	ownExit("1017");

	public final String code;

	private BillingEvent(String code) {
		this.code = code;
	}
}
