package com.dallanex.huafubao.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Decodes byte responses with the configured charset before the string-level callbacks.
 */
public abstract class TextResponseHandler extends
		BinaryResponseHandler {

	public TextResponseHandler(String charset) {
		setCharset(charset);
	}

	public abstract void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBytes) {
		String responseString = decodeString(responseBytes, getCharset());
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBytes, Throwable error) {
		// A null body decodes to null, so the string onFailure must accept a null responseString.
		String responseString = decodeString(responseBytes, getCharset());
		onFailure(statusCode, headers, responseString, error);
	}

	/**
	 * Attempts to decode response bytes into a string of set encoding
	 * 
	 * @param charset
	 *            charset to create string with
	 * @param stringBytes
	 *            response bytes
	 * @return String of set encoding or null
	 */
	public static String decodeString(byte[] stringBytes, String charset) {
		// Returns null for null bytes or an unknown charset name. The exception is logged, not
		// thrown.
		try {
			if (stringBytes != null)
				return new String(stringBytes, charset);
		} catch (UnsupportedEncodingException e) {

			Log.e("TextHttpResponseHandler",
					"Encoding response into string failed", e);
		}
		return null;
	}

}
