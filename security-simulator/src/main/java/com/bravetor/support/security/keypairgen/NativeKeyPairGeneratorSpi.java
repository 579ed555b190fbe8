package com.bravetor.support.security.keypairgen;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Handles;
import com.fenreren.support.security.KeyHelper;

import ej.sni.NativeException;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * RSA and EC key pair generation of the device, over the JDK's own; the keys go to
 * {@link KeyHelper#KEYS}.
 */
public class NativeKeyPairGeneratorSpi {

	/**
	 * The stand-in's NativeResource never calls a close function, so this id is never used (the
	 * keys stay in the table).
	 */
	private static final int CLOSE_ID = 0;

	/** Algorithm names, by native algorithm id. */
	private static final Handles<String> ALGORITHMS = new Handles<String>();

	/**
	 * Looks an algorithm up. Only RSA and EC: the device generates any other algorithm as EC.
	 *
	 * @param algorithmName
	 *            the algorithm name, a C string
	 * @return the native algorithm id, or -1 if the algorithm is not supported
	 */
	public static int nativeGetAlgorithm(byte[] algorithmName) {
		// trim drops the C string's terminating NUL.
		String algorithm = new String(algorithmName).trim().toUpperCase();
		// Names are upper-cased first, so "rsa" and "Ec" match and share the id of the upper-case
		// name.
		if (!algorithm.equals("RSA") && !algorithm.equals("EC")) {
			return -1;
		}
		// idOf returns the same id on every call for the same name.
		return ALGORITHMS.idOf(algorithm);
	}

	/**
	 * Generates an RSA key pair.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param keySize
	 *            the modulus size in bits
	 * @param publicExponent
	 *            the public exponent
	 * @param keyIds
	 *            receives the native ids of the keys as big-endian ints: public at 0, private at 4
	 * @throws NativeException
	 *             if the pair cannot be generated
	 */
	public static void nativeGenerateRSAKeyPair(int nativeAlgorithmId, int keySize, int publicExponent, byte[] keyIds)
			throws NativeException {
		generate(nativeAlgorithmId, new RSAKeyGenParameterSpec(keySize, BigInteger.valueOf(publicExponent)), keyIds);
	}

	/**
	 * Generates an EC key pair.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param curveName
	 *            the standard curve name, a C string
	 * @param keyIds
	 *            receives the native ids of the keys as big-endian ints: public at 0, private at 4
	 * @throws NativeException
	 *             if the curve is not supported or the pair cannot be generated
	 */
	public static void nativeGenerateECKeyPair(int nativeAlgorithmId, byte[] curveName, byte[] keyIds) throws NativeException {
		// An unknown curve name makes initialize throw a GeneralSecurityException, reported as a
		// NativeException below.
		generate(nativeAlgorithmId, new ECGenParameterSpec(new String(curveName).trim()), keyIds);
	}

	/**
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @return the id of the function that closes a private key
	 */
	public static int nativeGetPrivateKeyCloseId(int nativeAlgorithmId) {
		// The same id for every algorithm.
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

	private static void generate(int nativeAlgorithmId, AlgorithmParameterSpec spec, byte[] keyIds) throws NativeException {
		try {
			// An unknown algorithm id throws a NativeException from get before any key is made.
			KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHMS.get(nativeAlgorithmId));
			// The generator of the other algorithm refuses the spec.
			generator.initialize(spec);
			KeyPair pair = generator.generateKeyPair();
			// ByteBuffer writes big-endian; keyIds needs at least eight bytes. Both keys stay in
			// the table until the device removes them.
			ByteBuffer.wrap(keyIds).putInt(KeyHelper.KEYS.add(pair.getPublic())).putInt(KeyHelper.KEYS.add(pair.getPrivate()));
			// Comes after both ids are written, so the flush covers all eight bytes.
			HIL.getInstance().flushContent(keyIds);
		} catch (GeneralSecurityException e) {
			// Any JDK refusal reaches the device as code -1 with the JDK's message.
			throw new NativeException(-1, e.getMessage(), e);
		}
	}
}
