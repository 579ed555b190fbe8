package com.fenreren.support.security;

import com.fenreren.hil.HIL;

import ej.sni.NativeException;

/**
 * The natives of the device's keys, over the keys of {@link KeyHelper#KEYS}.
 */
public class NativePublicKey {

	/**
	 * @param key
	 *            the native id of the key
	 * @return the length of the encoding of the key (X.509 for a public key, PKCS#8 for a private one)
	 * @throws NativeException
	 *             if there is no key of that id
	 */
	public static int nativeGetEncodedMaxSize(int key) throws NativeException {
		// The exact length of the encoding, made anew on each call; the device takes it as the
		// size of the buffer to pass to nativeGetEncoded.
		return KeyHelper.KEYS.get(key).getEncoded().length;
	}

	/**
	 * Writes the encoding of a key (X.509 for a public key, PKCS#8 for a private one).
	 *
	 * @param key
	 *            the native id of the key
	 * @param output
	 *            the buffer receiving the encoding
	 * @param size
	 *            the size of the buffer
	 * @return the length of the encoding
	 * @throws NativeException
	 *             if there is no key of that id or the buffer is too small
	 */
	public static int nativeGetEncoded(int key, byte[] output, int size) throws NativeException {
		int length = KeyHelper.encodeKey(KeyHelper.KEYS.get(key), output, size);
		// Only the bytes written are flushed, not the whole buffer.
		HIL.getInstance().flushContent(output, 0, length);
		return length;
	}

	/**
	 * @param key
	 *            the native id of the key
	 * @return the most bytes one operation with the key outputs, see {@link KeyHelper#outputSize}
	 * @throws NativeException
	 *             if there is no key of that id, or it is neither RSA nor EC
	 */
	public static int nativeGetOutputSize(int key) throws NativeException {
		// An RSA key gives its modulus length, an EC key the longest DER encoded ECDSA signature.
		return KeyHelper.outputSize(KeyHelper.KEYS.get(key));
	}
}
