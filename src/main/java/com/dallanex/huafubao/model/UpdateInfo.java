package com.dallanex.huafubao.model;

/**
 * 版本更新检查的请求信息
 */
public final class UpdateInfo {
	/** 检查类型 */
	public String type = "";
}
