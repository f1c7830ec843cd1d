/*
 * Builds one shared HttpClient over a thread-safe connection manager for HTTP and HTTPS, and runs
 * each POST as a GuardedTarget on a cached thread pool. postRequest files the target under its
 * context in a weak map, so cancelRequests can later cancel everything that context started. The
 * callback delivers results on the main looper.
 */
package com.dallanex.huafubao.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * The SDK's asynchronous HTTP client: each request runs on a worker thread, its callbacks reach
 * the handler on the main looper, and the requests a context started can be cancelled.
 */
public final class ApiHttpClient {
	private final DefaultHttpClient httpClient;
	/**
	 * In a cached pool each request gets an idle or new thread, with no limit on how many run at
	 * once.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Weak keys let a context that is no longer referenced drop its list; every access holds the
	 * map's own lock.
	 */
	private final WeakHashMap<Context, List<WeakGuard>> requests = new WeakHashMap<Context, List<WeakGuard>>();

	public ApiHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setTcpNoDelay(params, true);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", TlsSocketFactory.createSocketFactory(), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		httpClient.setHttpRequestRetryHandler(new RetryHandler(5, 1500));
	}

	/**
	 * Sets both the connect and read timeouts, in milliseconds, on the shared params, so the
	 * change applies to every later request.
	 */
	public final void setTimeout(int timeout) {
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
	}

	public final void postRequest(Context context, String url, HttpEntity entity,
			String contentType, ResponseCallback callback, int retryCount) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		post.setHeader("Content-Type", contentType);
		// Each request gets a fresh BasicHttpContext, so no per-request attributes carry over
		// between requests.
		GuardedTarget target = new GuardedTarget(httpClient, new BasicHttpContext(), post, callback, retryCount);
		// A null context skips tracking, so cancelRequests can never stop that request.
		if (context != null) {
			synchronized (requests) {
				List<WeakGuard> list = requests.get(context);
				if (list == null) {
					list = new ArrayList<WeakGuard>();
					requests.put(context, list);
				}
				list.add(new WeakGuard(target));
				// Requests that are done no longer need a place.
				for (Iterator<WeakGuard> it = list.iterator(); it.hasNext();) {
					if (it.next().releaseIfDone()) {
						it.remove();
					}
				}
			}
		}
		threadPool.submit(target);
	}

	/**
	 * Stops every request that context started; with forced, running connections are aborted.
	 */
	public final void cancelRequests(Context context, boolean forced) {
		List<WeakGuard> list;
		synchronized (requests) {
			// The list is taken out under the lock and cancelled outside it; a later postRequest
			// for the same context starts a new list.
			list = requests.remove(context);
		}
		if (list != null) {
			for (WeakGuard guard : list) {
				guard.cancel(forced);
			}
		}
	}
}
