/*
 * Both checks accept null: isSuccess then returns false and getErrorMessage an empty string;
 * optString reads a missing key as empty.
 */
package com.dallanex.huafubao.request;

import org.json.JSONObject;

/**
 * Reads the gateway's verdict from a reply: retCode "0000" is success, retMsg tells why not.
 */
public final class ResponseChecker {

	public static boolean isSuccess(JSONObject json) {
		return json != null && "0000".equals(json.optString("retCode"));
	}

	public static String getErrorMessage(JSONObject json) {
		return json == null ? "" : json.optString("retMsg");
	}
}
