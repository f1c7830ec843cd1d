package com.dallanex.huafubao.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext instead of the parent's.
 * Only the two createSocket overloads are redirected.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext;

	private TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		sslContext = SSLContext.getInstance("TLS");
		// null trust managers: the platform's default certificate validation is used
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Returns an empty keystore of the platform default type, or null if creating or loading it
	 * fails.
	 */
	private static KeyStore createEmptyKeyStore() {
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading from a null stream initializes an empty store. An unloaded KeyStore throws
			// when used.
			keyStore.load(null, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return keyStore;
	}

	/**
	 * On any failure this falls back to the library's default factory, so the caller always gets a
	 * factory.
	 */
	public static SSLSocketFactory createSocketFactory() {
		SSLSocketFactory sslSocketFactory = null;
		try {
			sslSocketFactory = new TlsSocketFactory(createEmptyKeyStore());
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Throwable e) {
			e.printStackTrace();
			sslSocketFactory = SSLSocketFactory.getSocketFactory();
		}
		return sslSocketFactory;
	}
}
