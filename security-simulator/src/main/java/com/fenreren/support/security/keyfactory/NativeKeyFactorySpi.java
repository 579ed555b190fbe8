package com.fenreren.support.security.keyfactory;

import com.fenreren.support.security.Handles;
import com.fenreren.support.security.KeyHelper;

import ej.sni.NativeException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Key factories of the device, over the JDK's own; the keys go to {@link KeyHelper#KEYS}.
 */
public class NativeKeyFactorySpi {

	/**
	 * The stand-in's NativeResource never calls a close function, so this id is never used (the
	 * keys stay in the table).
	 */
	private static final int CLOSE_ID = 0;

	/** Algorithm names, by native algorithm id. */
	private static final Handles<String> ALGORITHMS = new Handles<String>();

	/**
	 * Looks an algorithm up.
	 *
	 * @param algorithmName
	 *            the algorithm name, a C string
	 * @return the native algorithm id, or -1 if the algorithm is not supported
	 */
	public static int nativeGetAlgorithmDescription(byte[] algorithmName) {
		// trim drops the C string's terminating NUL.
		String algorithm = new String(algorithmName).trim();
		try {
			KeyFactory.getInstance(algorithm);
			return ALGORITHMS.idOf(algorithm);
		} catch (NoSuchAlgorithmException e) {
			return -1;
		}
	}

	/**
	 * Decodes a private key.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param format
	 *            the encoding format, a C string: "PKCS#8"
	 * @param encoded
	 *            the buffer holding the encoding
	 * @param encodedLength
	 *            the length of the encoding
	 * @return the native id of the key
	 * @throws NativeException
	 *             if the format is not PKCS#8 or the bytes are not a key of the algorithm
	 */
	public static int nativeGetPrivateKeyData(int nativeAlgorithmId, byte[] format, byte[] encoded, int encodedLength)
			throws NativeException {
		checkFormat(format, "PKCS#8");
		try {
			KeyFactory factory = KeyFactory.getInstance(ALGORITHMS.get(nativeAlgorithmId));
			return KeyHelper.KEYS.add(factory.generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(encoded, encodedLength))));
		} catch (GeneralSecurityException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Decodes a public key.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param format
	 *            the encoding format, a C string: "X.509"
	 * @param encoded
	 *            the buffer holding the encoding
	 * @param encodedLength
	 *            the length of the encoding
	 * @return the native id of the key
	 * @throws NativeException
	 *             if the format is not X.509 or the bytes are not a key of the algorithm
	 */
	public static int nativeGetPublicKeyData(int nativeAlgorithmId, byte[] format, byte[] encoded, int encodedLength)
			throws NativeException {
		checkFormat(format, "X.509");
		try {
			KeyFactory factory = KeyFactory.getInstance(ALGORITHMS.get(nativeAlgorithmId));
			return KeyHelper.KEYS.add(factory.generatePublic(new X509EncodedKeySpec(Arrays.copyOf(encoded, encodedLength))));
		} catch (GeneralSecurityException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @return the id of the function that closes a private key
	 */
	public static int nativeGetPrivateKeyCloseId(int nativeAlgorithmId) {
		return CLOSE_ID;
	}

	/**
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @return the id of the function that closes a public key
	 */
	public static int nativeGetPublicKeyCloseId(int nativeAlgorithmId) {
		return CLOSE_ID;
	}

	private static void checkFormat(byte[] format, String expected) throws NativeException {
		String name = new String(format).trim();
		if (!name.equals(expected)) {
			throw new NativeException(-1, "Key format " + name + " not supported, " + expected + " expected", null);
		}
	}
}
