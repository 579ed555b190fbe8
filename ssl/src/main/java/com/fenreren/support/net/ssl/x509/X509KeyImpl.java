package com.fenreren.support.net.ssl.x509;

import java.security.Key;

/**
 * A private key as the key store holds it: its encoded bytes (PKCS#8, PEM or DER, encrypted or
 * not), which only the native layer reads.
 */
public class X509KeyImpl implements Key {

	private static final long serialVersionUID = 1L;

	/**
	 * The encoded key
	 */
	private final byte[] key;

	/**
	 * Create a key from its encoded bytes.
	 * 
	 * @param key
	 *            the encoded key (not copied)
	 */
	public X509KeyImpl(byte[] key) {
		// The array is shared, so later changes by the caller show through getKey and getEncoded.
		this.key = key;
	}

	/**
	 * @return the encoded key (not a copy)
	 */
	public byte[] getKey() {
		return this.key;
	}

	/**
	 * @return the encoded key length
	 */
	public int getKeyLength() {
		return this.key.length;
	}

	/**
	 * @return null: the device does not decode the key, so its algorithm is not known here
	 */
	@Override
	public String getAlgorithm() {
		return null;
	}

	/**
	 * @return null: the bytes are kept as given, in whichever encoding they came
	 */
	@Override
	public String getFormat() {
		return null;
	}

	/**
	 * @return a copy of the encoded key
	 */
	@Override
	public byte[] getEncoded() {
		// The clone lets a caller change or wipe the result without touching the stored key,
		// unlike getKey.
		return this.key.clone();
	}
}
