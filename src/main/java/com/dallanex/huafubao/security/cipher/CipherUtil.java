/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, under one key built
 * in the constructor. Both directions go through run, which creates a new Cipher for each call.
 * run sorts failures into data errors (CipherDataException) and setup errors (CipherException).
 */
package com.dallanex.huafubao.security.cipher;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's one cipher (AES, one key): the encrypted request bodies, the billing config in
 * files/ and assets/, and the gateway that reads them all use it.
 */
public final class CipherUtil {
	private static final String KEY = "hfb-sdk-cfg-2015";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private final SecretKeySpec key;

	public CipherUtil() throws UnsupportedEncodingException {
		// The key is the UTF-8 bytes of KEY, so the byte length of KEY fixes the AES key size.
		key = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
	}

	public byte[] encrypt(byte[] plain) throws CipherException, CipherDataException {
		return run(Cipher.ENCRYPT_MODE, plain);
	}

	/** The UTF-8 text of the decrypted bytes. */
	public String decrypt(byte[] encrypted) throws CipherException, CipherDataException {
		try {
			return new String(run(Cipher.DECRYPT_MODE, encrypted), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CipherException(e);
		}
	}

	private byte[] run(int mode, byte[] data) throws CipherException, CipherDataException {
		try {
			// Each call gets its own Cipher, so calls share no cipher state between them.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			throw new CipherDataException(e);
		} catch (BadPaddingException e) {
			throw new CipherDataException(e);
		} catch (GeneralSecurityException e) {
			throw new CipherException(e);
		}
	}
}
