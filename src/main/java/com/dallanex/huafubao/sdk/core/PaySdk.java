/*
 * Reads stored settings from PrefsStore.prefs, returning empty text or false while it is unset,
 * and maps an endpoint name or address to a RequestBuilder.
 */
package com.dallanex.huafubao.sdk.core;

import android.content.Context;

import com.dallanex.huafubao.request.ApiEndpoint;
import com.dallanex.huafubao.request.RequestBuilder;
import com.dallanex.huafubao.util.PrefsStore;

/**
 * The SDK's stored settings, kept in PrefsStore: the client id ("cid") that the gateway gave
 * and PayResponse.parse saved as "clientid", and the flags saved beside it.
 */
public final class PaySdk {

	public static String getParam(String key) {
		if (PrefsStore.prefs == null) {
			return "";
		}
		// Keys other than "cid" are lowercased, so getParam("Token") reads "token", while "cid"
		// reads "clientid".
		return PrefsStore.prefs.getString("cid".equals(key) ? "clientid" : key.toLowerCase(), "");
	}

	public static boolean isEnabled(String key) {
		return PrefsStore.prefs != null && PrefsStore.prefs.getBoolean(key.toLowerCase(), false);
	}

	/**
	 * A request to the endpoint of that name or address.
	 */
	public static RequestBuilder createRequest(Context context, String endpoint) {
		for (ApiEndpoint candidate : ApiEndpoint.values()) {
			// An input matches a candidate by enum name, or when ApiEndpoint.resolve of it equals
			// that candidate's URL; the first match in declaration order wins.
			if (candidate.name().equals(endpoint) || candidate.getUrl().equals(ApiEndpoint.resolve(endpoint))) {
				return new RequestBuilder(context, candidate);
			}
		}
		throw new IllegalArgumentException("No endpoint " + endpoint);
	}
}
