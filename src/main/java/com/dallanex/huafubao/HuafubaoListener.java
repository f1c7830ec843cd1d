package com.dallanex.huafubao;

/**
 * 用来回调状态信息
 * @see Huafubao
 */
public interface HuafubaoListener {
	/**
	 * 异常通知
	 * @param errCode 错误代码
	 * @param errMsg 错误说明
	 * @return 返回false轻量级提示。
	 * 
	 * @see Huafubao
	 */
	boolean onError(int errCode, String errMsg);
}
