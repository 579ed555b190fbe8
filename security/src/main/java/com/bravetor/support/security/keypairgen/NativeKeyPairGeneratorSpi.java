package com.bravetor.support.security.keypairgen;

import com.fenreren.support.security.NativePrivateKey;
import com.fenreren.support.security.NativePublicKey;

import ej.bon.ByteArray;
import ej.sni.NativeException;
import ej.sni.NativeResource;
import ej.sni.SNI;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Native {@link KeyPairGeneratorSpi} implementation: native code generates the pair and keeps both
 * keys in its key table, the returned keys hold their native IDs.
 */
public class NativeKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

	/** Size of the array that receives the key IDs: public key ID at 0, private key ID at 4. */
	private static final int KEY_IDS_SIZE = 8;

	/**
	 * Compared without regard to case. Every other name is handled as EC.
	 */
	private static final String RSA = "RSA";

	private static final int RSA_DEFAULT_KEY_SIZE = 2048;

	private static final int RSA_MIN_KEY_SIZE = 512;

	private static final int RSA_MAX_KEY_SIZE = 16384;

	private static final String EC_DEFAULT_CURVE = "secp256r1";

	private final int nativeAlgorithmId;

	private final String algorithm;

	/**
	 * Used only for RSA. An EC generator ignores it and uses curve instead.
	 */
	private int keySize;

	private int publicExponent;

	/** The EC curve name. */
	private String curve;

	/**
	 * Creates a new instance.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm ID
	 * @param algorithm
	 *            the algorithm name: "RSA" or "EC"
	 */
	public NativeKeyPairGeneratorSpi(int nativeAlgorithmId, String algorithm) {
		this.nativeAlgorithmId = nativeAlgorithmId;
		this.algorithm = algorithm;
		// Defaults used when generateKeyPair is called without initialize.
		this.keySize = RSA_DEFAULT_KEY_SIZE;
		// F4 is 65537.
		this.publicExponent = RSAKeyGenParameterSpec.F4.intValue();
		this.curve = EC_DEFAULT_CURVE;
	}

	@Override
	public void initialize(int keysize, SecureRandom random) {
		if (isRSA()) {
			checkRSAKeySize(keysize);
			this.keySize = keysize;
			// The exponent is reset, so a custom exponent from an earlier initialize(params,
			// random) does not carry over.
			this.publicExponent = RSAKeyGenParameterSpec.F4.intValue();
		} else {
			this.curve = curveOfSize(keysize);
		}
	}

	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		if (isRSA() && (params instanceof RSAKeyGenParameterSpec)) {
			RSAKeyGenParameterSpec rsaParams = (RSAKeyGenParameterSpec) params;
			// The exponent must be odd, at least 3 and at most 31 bits long. For example, 65537
			// passes, while 2 and 2^31 (32 bits) are rejected.
			BigInteger exponent = rsaParams.getPublicExponent();
			// Native code takes the exponent as an int.
			if (exponent.bitLength() > 31 || exponent.compareTo(BigInteger.valueOf(3)) < 0 || !exponent.testBit(0)) {
				throw new InvalidAlgorithmParameterException("Unsupported public exponent: " + exponent);
			}
			try {
				// checkRSAKeySize throws the unchecked InvalidParameterException. It is converted
				// because this overload declares InvalidAlgorithmParameterException.
				checkRSAKeySize(rsaParams.getKeysize());
			} catch (InvalidParameterException e) {
				throw new InvalidAlgorithmParameterException(e.getMessage());
			}
			// Fields change only after both checks pass, so a rejected call keeps the previous
			// settings.
			this.keySize = rsaParams.getKeysize();
			this.publicExponent = exponent.intValue();
		} else if (!isRSA() && (params instanceof ECGenParameterSpec)) {
			// The name is not checked here. An unknown curve fails only in generateKeyPair, when
			// the native call throws.
			this.curve = ((ECGenParameterSpec) params).getName();
		} else {
			// This also covers null and a spec for the other algorithm, such as an
			// ECGenParameterSpec given to an RSA generator.
			throw new InvalidAlgorithmParameterException("Unsupported parameter: " + params);
		}
	}

	@Override
	public KeyPair generateKeyPair() {
		byte[] keyIds = new byte[KEY_IDS_SIZE];
		try {
			if (isRSA()) {
				nativeGenerateRSAKeyPair(this.nativeAlgorithmId, this.keySize, this.publicExponent, keyIds);
			} else {
				// One extra byte for the C string's terminating NUL.
				byte[] cCurve = new byte[this.curve.length() + 1];
				SNI.toCString(this.curve, cCurve);
				nativeGenerateECKeyPair(this.nativeAlgorithmId, cCurve, keyIds);
			}
		} catch (NativeException e) {
			// generateKeyPair declares no checked exception, so the native failure is wrapped in
			// the unchecked ProviderException.
			throw new ProviderException(e);
		}
		// Big-endian, as the native call writes them. For example, bytes 00 00 00 05 at offset 0
		// give public key ID 5.
		int publicKeyId = ByteArray.readInt(keyIds, 0);
		int privateKeyId = ByteArray.readInt(keyIds, 4);

		NativePublicKey publicKey = new NativePublicKey(publicKeyId, this.algorithm);
		NativePrivateKey privateKey = new NativePrivateKey(privateKeyId, this.algorithm);
		// Each key owns its entry of the native key table, as the key factory's keys do.
		NativeResource.closeOnGC(publicKeyId, nativeGetPublicKeyCloseId(this.nativeAlgorithmId), publicKey);
		NativeResource.closeOnGC(privateKeyId, nativeGetPrivateKeyCloseId(this.nativeAlgorithmId), privateKey);
		return new KeyPair(publicKey, privateKey);
	}

	private boolean isRSA() {
		return RSA.equalsIgnoreCase(this.algorithm);
	}

	/**
	 * Both bounds are inclusive, so 512 and 16384 are accepted and 511 is not.
	 */
	private static void checkRSAKeySize(int keysize) {
		if (keysize < RSA_MIN_KEY_SIZE || keysize > RSA_MAX_KEY_SIZE) {
			throw new InvalidParameterException("RSA key size must be between " + RSA_MIN_KEY_SIZE + " and "
					+ RSA_MAX_KEY_SIZE + " bits");
		}
	}

	/**
	 * The named NIST curve of a field size, as the JDK's EC generator picks it.
	 */
	private static String curveOfSize(int keysize) {
		// Any other size, for example 224, throws the unchecked InvalidParameterException.
		switch (keysize) {
		case 256:
			return "secp256r1";
		case 384:
			return "secp384r1";
		case 521:
			return "secp521r1";
		default:
			throw new InvalidParameterException("Unsupported EC key size: " + keysize);
		}
	}

	/*
	 * Native calls
	 */

	/**
	 * Looks a key pair generation algorithm up.
	 *
	 * @param algorithmName
	 *            the algorithm name as a C string
	 * @return the native algorithm ID, or -1 if the algorithm is not supported
	 */
	public static native int nativeGetAlgorithm(byte[] algorithmName);

	/**
	 * Generates an RSA key pair into the native key table.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm ID
	 * @param keySize
	 *            the modulus size in bits
	 * @param publicExponent
	 *            the public exponent
	 * @param keyIds
	 *            receives two big-endian ints: the public key ID at 0 and the private key ID at 4
	 * @throws NativeException
	 *             if the pair cannot be generated
	 */
	private static native void nativeGenerateRSAKeyPair(int nativeAlgorithmId, int keySize, int publicExponent,
			byte[] keyIds) throws NativeException;

	/**
	 * Generates an EC key pair into the native key table.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm ID
	 * @param curveName
	 *            the standard curve name as a C string, for example "secp256r1"
	 * @param keyIds
	 *            receives two big-endian ints: the public key ID at 0 and the private key ID at 4
	 * @throws NativeException
	 *             if the curve is not supported or the pair cannot be generated
	 */
	private static native void nativeGenerateECKeyPair(int nativeAlgorithmId, byte[] curveName, byte[] keyIds)
			throws NativeException;

	private static native int nativeGetPrivateKeyCloseId(int nativeAlgorithmId);

	private static native int nativeGetPublicKeyCloseId(int nativeAlgorithmId);
}
