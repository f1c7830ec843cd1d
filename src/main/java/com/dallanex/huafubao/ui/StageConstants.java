package com.dallanex.huafubao.ui;

/**
 * 收银台的状态
 */
final class StageConstants {
	/** 准备态：下单中，或已发出支付短信 */
	static final int READY = 1;
	/** 等待验证码短信 */
	static final int SMS_STAGE = 2;
	/** 等待计费结果 */
	static final int WAITING_RESULT = 3;
}
