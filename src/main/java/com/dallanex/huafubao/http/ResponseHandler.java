/*
 * Decodes the reply bytes as text and picks a typed callback by what that text parses to.
 * Subclasses override the typed methods, all of which do nothing by default.
 */
package com.dallanex.huafubao.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON handler: a reply that parses as a JSON object reaches onSuccess(JSONObject); a failure
 * reaches the JSON or the text form of onFailure, as its body parses.
 */
public class ResponseHandler extends TextResponseHandler {

	public ResponseHandler() {
		super("UTF-8");
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		// A successful body that is a JSON array, plain text or empty becomes onFailure(String)
		// with a JSONException and keeps its status code; for example, 200 with "[1]" goes there.
		String text = decodeString(responseBytes, getCharset());
		Object json = parse(text);
		if (json instanceof JSONObject) {
			onSuccess(statusCode, headers, (JSONObject) json);
		} else {
			onFailure(statusCode, headers, text, new JSONException("Not a JSON object: " + text));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
		String text = decodeString(responseBytes, getCharset());
		// Failures try a JSON object first, then an array, then fall back to the text form; for
		// example, an "<html>" body reaches onFailure with that text.
		Object json = parse(text);
		if (json instanceof JSONObject) {
			onFailure(statusCode, headers, error, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onFailure(statusCode, headers, error, (JSONArray) json);
		} else {
			onFailure(statusCode, headers, text, error);
		}
	}

	/** The parsed object or array, or null when the text is neither. */
	private static Object parse(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		// Text that, after trimming, starts with neither { nor [ is never tokenized, so a bare
		// number or quoted string also yields null.
		if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
			return null;
		}
		try {
			return new JSONTokener(trimmed).nextValue();
		} catch (JSONException e) {
			return null;
		}
	}
}
