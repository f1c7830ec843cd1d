/*
 * Runs one HTTP request on a worker thread with its own retry loop and reports through the
 * callback, while another thread may call cancel. cancelled and finished are volatile so each
 * thread sees the other's writes. A cancel before run starts skips the request entirely; a cancel
 * during it suppresses the failure and finish callbacks.
 */
package com.dallanex.huafubao.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * One request run on a worker thread. ApiHttpClient keeps it behind a WeakGuard, so that
 * cancelRequests can stop what a context started.
 */
public final class GuardedTarget implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final ResponseCallback callback;
	private final int retryCount;
	private volatile boolean cancelled = false;
	private volatile boolean finished = false;

	GuardedTarget(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
			ResponseCallback callback, int retryCount) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.callback = callback;
		this.retryCount = retryCount;
	}

	public final void run() {
		if (cancelled) {
			return;
		}
		callback.notifyStart();
		IOException failure = null;
		// retryCount more attempts are made after a failed one; RetryHandler also retries inside
		// each attempt.
		for (int attempt = 0; attempt <= retryCount && !cancelled; attempt++) {
			if (attempt > 0) {
				// onRetry is called directly on this worker thread, not posted to the main looper.
				callback.onRetry();
			}
			try {
				HttpResponse response = client.execute(request, context);
				// A response that arrives after cancel is dropped without its body being read.
				if (!cancelled) {
					callback.onResponse(response);
				}
				failure = null;
				break;
			} catch (IOException e) {
				failure = e;
			}
		}
		if (failure != null && !cancelled) {
			callback.notifyFailure(0, null, null, failure);
		}
		// finished is set even after a cancel, so a later cancel call returns false.
		finished = true;
		if (!cancelled) {
			callback.notifyFinish();
		}
	}

	/**
	 * Stops the request: no callback follows. With forced, a running connection is aborted.
	 * Returns whether the request was stopped before it finished.
	 */
	public final boolean cancel(boolean forced) {
		if (finished) {
			return false;
		}
		cancelled = true;
		if (forced) {
			// abort makes a blocked execute throw IOException; the loop then ends, and no callback
			// follows because cancelled is already set.
			request.abort();
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final boolean isFinished() {
		return finished;
	}
}
