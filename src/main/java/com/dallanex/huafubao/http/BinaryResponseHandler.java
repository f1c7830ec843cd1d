/*
 * Base of the response callbacks. GuardedTarget calls onResponse on its worker thread, which reads
 * the whole body there and then posts onSuccess or onFailure to the main looper. notifyStart and
 * notifyFinish post the lifecycle hooks the same way. All posts go through one Handler in order,
 * so on the main thread onStart runs before the result and onFinish runs after it.
 */
package com.dallanex.huafubao.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Reads the reply's bytes on the worker thread and hands every callback to the main looper.
 */
public abstract class BinaryResponseHandler implements ResponseCallback {
	/**
	 * Bound to the main looper when the handler object is constructed, whichever thread that
	 * happens on.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Subclasses read this to decode the body; it stays UTF-8 unless setCharset changes it.
	 */
	private String charset = "UTF-8";

	public final String getCharset() {
		return charset;
	}

	public final void setCharset(String charset) {
		this.charset = charset;
	}

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBytes);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
			Throwable error);

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onRetry() {
	}

	public void onProgress(int bytesWritten) {
	}

	public final void notifyStart() {
		mainHandler.post(new Runnable() {
			public void run() {
				onStart();
			}
		});
	}

	public final void notifyFinish() {
		mainHandler.post(new Runnable() {
			public void run() {
				onFinish();
			}
		});
	}

	public final void notifyFailure(final int statusCode, final Header[] headers,
			final byte[] responseBody, final Throwable error) {
		mainHandler.post(new Runnable() {
			public void run() {
				onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * A status of 300 or more is a failure with the reply's body.
	 */
	public final void onResponse(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		final int statusCode = status.getStatusCode();
		final Header[] headers = response.getAllHeaders();
		byte[] body = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The whole entity is read into memory; a missing entity leaves body null, and
				// null is passed on to the callbacks.
				body = EntityUtils.toByteArray(entity);
			}
		} catch (IOException e) {
			notifyFailure(statusCode, headers, null, e);
			return;
		}
		// For example, a 404 with an HTML page reaches onFailure with that page's bytes and an
		// HttpResponseException, while a 200 goes to onSuccess.
		if (statusCode >= 300) {
			notifyFailure(statusCode, headers, body,
					new HttpResponseException(statusCode, status.getReasonPhrase()));
			return;
		}
		final byte[] bytes = body;
		mainHandler.post(new Runnable() {
			public void run() {
				onSuccess(statusCode, headers, bytes);
			}
		});
	}
}
