package com.dallanex.huafubao.request;

import android.content.Context;

import com.dallanex.huafubao.sdk.core.PaySdk;
import com.dallanex.huafubao.http.ApiHttpClient;
import com.dallanex.huafubao.http.ResponseCallback;
import com.dallanex.huafubao.model.CpParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Static entry point. All requests share one lazily created ApiHttpClient.
 */
public final class RequestSender {
	private static ApiHttpClient httpClient = null;

	/**
	 * Sends without a progress dialog and without an error dialog.
	 */
	public static void sendSilently(Context context, String endpoint) {
		RequestBuilder builder = PaySdk.createRequest(context, endpoint);

		LoadingResponseHandler handler = new LoadingResponseHandler(context);

		handler.setSuppressError(true);
		handler.setShowDialog(false);

		post(builder, handler);
	}

	/**
	 * Sends the device info of the merchant's request (AppUtil.statEx), without a progress or an
	 * error dialog.
	 */
	public static void postUserInfo(Context context, CpParams params) {
		LoadingResponseHandler handler = new LoadingResponseHandler(context);
		handler.setSuppressError(true);
		handler.setShowDialog(false);
		post(RequestFactory.createDeviceRequest(context, params.merId), handler);
	}

	public static void post(RequestBuilder builder,
			ResponseCallback handler) {
		post(builder, handler, 0);
	}

	public static void post(RequestBuilder builder,
			ResponseCallback responseCallback, int retryCount) {
		try {
			HttpEntity entity = builder.buildEntity();
			String url = builder.getUrl();
			Context context = builder.getContext();
			String contentType = "application/json";
			// Every body is posted as application/json, including the encrypted byte bodies.
			getClient().postRequest(context, url, entity, contentType, responseCallback, retryCount);
		} catch (UnsupportedEncodingException e) {
			// If the encoding fails, the trace is only printed; the callback is never invoked.
			e.printStackTrace();
		}
	}

	private static ApiHttpClient getClient() {
		if (httpClient == null) {
			httpClient = new ApiHttpClient();
		}
		// 设置超时
		httpClient.setTimeout(30000);

		return httpClient;
	}

	public static void cancel(Context context) {
		getClient().cancelRequests(context, true);
	}
}
