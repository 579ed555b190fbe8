package com.fenreren.support.security;

import ej.sni.NativeException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Keys of the simulator: the native key table, and conversions between JDK keys and their
 * encodings (X.509 SubjectPublicKeyInfo for public keys, PKCS#8 for private keys), RSA and EC.
 */
public class KeyHelper {

	/**
	 * The keys the device holds as {@link NativePublicKey} or {@link NativePrivateKey}, by native
	 * id: made by the key factory and the key pair generator, used by the key natives and the RSA
	 * cipher.
	 */
	public static final Handles<Key> KEYS = new Handles<Key>();

	/**
	 * The key algorithms an encoding is tried with.
	 */
	private static final String[] ALGORITHMS = { "RSA", "EC" };

	/**
	 * Only static members: never instantiated.
	 */
	private KeyHelper() {
	}

	/**
	 * Writes the standard encoding of a key.
	 *
	 * @param key
	 *            the key
	 * @param keyData
	 *            the buffer receiving the encoding
	 * @param keyDataLength
	 *            the size of the buffer
	 * @return the length of the encoding
	 * @throws NativeException
	 *             if the key has no encoding or the buffer is too small for it
	 */
	public static int encodeKey(Key key, byte[] keyData, int keyDataLength) throws NativeException {
		byte[] encoded = key.getEncoded();
		// getEncoded gives null for a key that has no encoding.
		if (encoded == null) {
			throw new NativeException(-1, "Key without encoding", null);
		}
		// Checked before copying, so nothing is written to a buffer that is too small.
		if (encoded.length > keyDataLength) {
			throw new NativeException(-1, "Key encoding of " + encoded.length + " bytes, buffer of " + keyDataLength, null);
		}
		System.arraycopy(encoded, 0, keyData, 0, encoded.length);
		return encoded.length;
	}

	/**
	 * Returns the most bytes one operation with a key outputs: the modulus length of an RSA key
	 * (cipher text, signature), the longest DER encoded ECDSA signature of an EC key.
	 *
	 * @param key
	 *            the key
	 * @return the size in bytes
	 * @throws NativeException
	 *             if the key is neither RSA nor EC
	 */
	public static int outputSize(Key key) throws NativeException {
		if (key instanceof RSAKey) {
			// Bits rounded up to bytes: a 2048-bit modulus gives 256, a 2047-bit one also 256.
			return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		}
		if (key instanceof ECKey) {
			// SEQUENCE { INTEGER r, INTEGER s }, each integer up to the order's length plus a sign
			// byte.
			int integer = derLength(((ECKey) key).getParams().getOrder().bitLength() / 8 + 1);
			return derLength(2 * integer);
		}
		throw new NativeException(-1, "No output size for " + key.getAlgorithm() + " keys", null);
	}

	/**
	 * @return the length of a DER value whose contents have the given length
	 */
	private static int derLength(int contents) {
		// One tag byte, then one length byte below 0x80, 0x81 and one byte below 0x100, otherwise
		// 0x82 and two bytes.
		return 1 + (contents < 0x80 ? 1 : contents < 0x100 ? 2 : 3) + contents;
	}

	/**
	 * Decodes an X.509 (SubjectPublicKeyInfo) encoded RSA or EC public key.
	 *
	 * @param keyData
	 *            the buffer holding the encoding
	 * @param keyDataLength
	 *            the length of the encoding
	 * @return the key
	 * @throws GeneralSecurityException
	 *             if the bytes are not such a key
	 */
	public static PublicKey decodePublicKey(byte[] keyData, int keyDataLength) throws GeneralSecurityException {
		// Copied to keyDataLength bytes, so the spec holds only the encoding, not the rest of the
		// buffer.
		X509EncodedKeySpec spec = new X509EncodedKeySpec(Arrays.copyOf(keyData, keyDataLength));
		InvalidKeySpecException failure = null;
		// The algorithm is named inside the encoding; the factory of another one refuses it.
		for (String algorithm : ALGORITHMS) {
			try {
				return KeyFactory.getInstance(algorithm).generatePublic(spec);
			} catch (InvalidKeySpecException e) {
				failure = e;
			}
		}
		// The failure thrown is that of the last algorithm tried, EC. A missing KeyFactory is not
		// caught and propagates as is.
		throw failure;
	}

	/**
	 * Decodes a PKCS#8 encoded RSA or EC private key.
	 *
	 * @param keyData
	 *            the buffer holding the encoding
	 * @param keyDataLength
	 *            the length of the encoding
	 * @return the key
	 * @throws GeneralSecurityException
	 *             if the bytes are not such a key
	 */
	public static PrivateKey decodePrivateKey(byte[] keyData, int keyDataLength) throws GeneralSecurityException {
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Arrays.copyOf(keyData, keyDataLength));
		InvalidKeySpecException failure = null;
		for (String algorithm : ALGORITHMS) {
			try {
				return KeyFactory.getInstance(algorithm).generatePrivate(spec);
			} catch (InvalidKeySpecException e) {
				failure = e;
			}
		}
		throw failure;
	}
}
