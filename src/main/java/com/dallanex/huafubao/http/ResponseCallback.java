package com.dallanex.huafubao.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Lifecycle and result hooks for a single request.
 */
public interface ResponseCallback {

	void onResponse(HttpResponse response);

	void notifyStart();

	void notifyFinish();

	void onRetry();

	void notifyFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	void onProgress(int bytesWritten);
}
