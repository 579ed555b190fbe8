package com.fenreren.support.security.x509;

import java.security.Key;

/**
 * A private key as a key store was given it: its encoded bytes, passed on as they are to whoever
 * uses the key.
 */
public class X509KeyImpl implements Key {
	private static final long serialVersionUID = 1L;

	private final byte[] key;

	/**
	 * Creates a new instance.
	 *
	 * @param key
	 *            the encoded key; kept, not copied
	 */
	public X509KeyImpl(byte[] key) {
		// Since the array is kept, later changes to it by the caller show through this key.
		this.key = key;
	}

	/**
	 * The bytes alone do not tell the algorithm.
	 *
	 * @return null
	 */
	@Override
	public String getAlgorithm() {
		return null;
	}

	/**
	 * The bytes are kept in whatever format they were given.
	 *
	 * @return null
	 */
	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		// Returns a copy, so callers cannot change the stored bytes.
		return this.key.clone();
	}
}
