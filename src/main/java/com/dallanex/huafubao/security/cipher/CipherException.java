/*
 * Wraps CipherUtil failures that are not about the data: an unavailable algorithm, a rejected key
 * or an unsupported charset.
 */
package com.dallanex.huafubao.security.cipher;

/** The cipher could not be set up. */
public class CipherException extends Exception {
	public CipherException(Throwable cause) {
		super(cause);
	}
}
