package com.dallanex.huafubao.request;

import android.content.Context;

import com.dallanex.huafubao.sdk.core.PaySdk;
import com.dallanex.huafubao.security.cipher.CipherUtil;
import com.dallanex.huafubao.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Collects the request parameters and builds the POST body. The body is plain UTF-8 JSON, or
 * encrypted bytes for some endpoints.
 */
public final class RequestBuilder {
	private Context context;
	private ApiEndpoint endpoint;
	private String url;
	private LinkedHashMap params;
	private CipherUtil cipher = null;

	public RequestBuilder(Context context, ApiEndpoint endpoint) {
		this.context = context;
		this.endpoint = endpoint;
		this.url = endpoint.getUrl();

		initParams();
	}

	private void initParams() {
		try {
			// A failure here is only logged, and cipher stays null.
			cipher = new CipherUtil();
		} catch (Exception e) {
			e.printStackTrace();
		}
		params = new LinkedHashMap();
		// These common fields go into every request. Later put calls with the same key overwrite
		// them.
		addParam("cid", PaySdk.getParam("cid"));
		addParam("IMEI", AppUtils.getDeviceId(context));
		addParam("IMSI", AppUtils.getSubscriberId(context));
		addParam("iccid", AppUtils.getSimSerialNumber(context));
		addParam("sign", "");
		addParam("version", "1.0");
		addParam("platType", "2");
		addParam("versionCode", "10112");
		addParam("versionName", "1.1.12");
	}

	public final HttpEntity buildEntity() throws UnsupportedEncodingException {
		String requestBody = "";
		// An empty or null map gives an empty body.
		if (!(AppUtils.isEmptyMap(params))) {
			JSONObject json = new JSONObject(params);
			requestBody = json.toString();
		}

		boolean isJsonEncode = false;

		// These seven endpoints get the JSON encrypted; all others send it as plain text.
		switch (endpoint) {
		case DO_WxOrder:
			isJsonEncode = true;
			break;
		case DO_WxOrderEx:
			isJsonEncode = true;
			break;
		case DO_WxQueryOrder:
			isJsonEncode = true;
			break;
		case DO_WxHforder:
			isJsonEncode = true;
			break;
		case DO_WxSms:
			isJsonEncode = true;
			break;
		case DO_verifyCode:
			isJsonEncode = true;
			break;
		case DO_verifyPay:
			isJsonEncode = true;
			break;
		default:
			isJsonEncode = false;
		}

		final HttpEntity entity;

		if (isJsonEncode) {
			byte[] encrypted = null;
			try {
				// The cipher encrypts the UTF-8 bytes of the JSON text.
				encrypted = cipher.encrypt(requestBody.getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			entity = new ByteArrayEntity(encrypted);
		} else {
			entity = new StringEntity(requestBody, "UTF-8");
		}

		return entity;
	}

	public final Map addParam(String key, Object value) {
		// Re-initializing also recreates the cipher and resets the common fields.
		if (this.params == null) {
			initParams();
		}
		this.params.put(key, value);
		// Returns the live map that the body is built from.
		return this.params;
	}

	public final String getUrl() {
		return url;
	}

	public final Context getContext() {
		return context;
	}
}
