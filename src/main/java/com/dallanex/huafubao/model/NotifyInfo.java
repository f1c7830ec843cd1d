/*
 * Holds a version-check reply; every field starts as an empty string rather than null.
 */
package com.dallanex.huafubao.model;

/**
 * 版本更新检查的返回信息：retCode 为 "1" 且有 url 时有新版本
 */
public final class NotifyInfo {
	public String retCode = "";
	public String updateInfo = "";
	public String url = "";
}
