package com.dallanex.huafubao.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Decision order: past maxRetries it stops. Retryable types retry even after the request was sent.
 * Fatal types stop. Anything else retries only if it was not yet sent.
 */
final class RetryHandler implements HttpRequestRetryHandler {
	private static HashSet retryableExceptions;
	private static HashSet fatalExceptions;
	private final int maxRetries = 5;
	private final int retryDelayMs = 1500;

	static {
		retryableExceptions = new HashSet();
		fatalExceptions = new HashSet();

		retryableExceptions.add(NoHttpResponseException.class);
		retryableExceptions.add(UnknownHostException.class);

		retryableExceptions.add(SocketException.class);

		fatalExceptions.add(InterruptedIOException.class);

		fatalExceptions.add(SSLException.class);
	}

	public RetryHandler(int maxRetries, int retryDelayMs) {
	}

	public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		boolean retry = true;

		// HttpClient sets this once the request has been written. An absent value counts as not
		// sent.
		Boolean requestSent = (Boolean) context.getAttribute("http.request_sent");
		boolean sent = ((requestSent != null) && (requestSent.booleanValue()));

		// executionCount starts at 1 on the first failure, so with 5 there are up to six attempts
		// in all.
		if (executionCount > this.maxRetries)
			retry = false;
		else if (matchesAny(retryableExceptions, exception))
			retry = true;
		else if (matchesAny(fatalExceptions, exception))
			retry = false;
		else if (!sent)
			retry = true;

		if (retry) {
			// Without the request in the context there is nothing to re-execute, so the retry is
			// refused with no delay.
			HttpUriRequest currentRequest = (HttpUriRequest) context.getAttribute("http.request");
			if (currentRequest == null)
				return false;
		}

		if (retry)
			SystemClock.sleep(this.retryDelayMs);
		else
			exception.printStackTrace();

		return retry;

	}

	/**
	 * isInstance also matches subclasses of the listed types.
	 */
	private static boolean matchesAny(HashSet set, Throwable t) {
		for (Class type : (HashSet<Class>) set) {
			if (type.isInstance(t))
				return true;
		}

		return false;

	}
}
