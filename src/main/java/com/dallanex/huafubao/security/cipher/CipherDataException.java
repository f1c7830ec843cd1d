/*
 * Wraps a block-size or padding failure that CipherUtil raises on input that does not fit.
 */
package com.dallanex.huafubao.security.cipher;

/** The data does not fit the cipher: not encrypted with its key, or cut short. */
public class CipherDataException extends Exception {
	public CipherDataException(Throwable cause) {
		super(cause);
	}
}
