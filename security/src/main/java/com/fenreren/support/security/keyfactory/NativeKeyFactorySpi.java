/*
 * Builds native-backed keys of one algorithm from encoded key specs. Each generate method passes
 * the spec's format as a C string and its bytes to native code, wraps the returned handle in a key
 * object, and registers the handle to be closed when that object is garbage collected. Spec export
 * and key translation go back and forth through the X.509 and PKCS#8 encodings.
 */
package com.fenreren.support.security.keyfactory;

import com.fenreren.support.security.NativeKey;
import com.fenreren.support.security.NativePrivateKey;
import com.fenreren.support.security.NativePublicKey;

import ej.sni.NativeException;
import ej.sni.NativeResource;
import ej.sni.SNI;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Native {@link KeyFactorySpi} implementation.
 * 
 */
public class NativeKeyFactorySpi extends KeyFactorySpi {

	public static native int nativeGetAlgorithmDescription(byte[] algorithmName);

	private static native int nativeGetPrivateKeyData(int nativeAlgorithmId, byte[] format, byte[] encoded, int encodedLength);

	private static native int nativeGetPublicKeyData(int nativeAlgorithmId, byte[] format, byte[] encoded, int encodedLength);

	private static native int nativeGetPrivateKeyCloseId(int nativeAlgorithmId);

	private static native int nativeGetPublicKeyCloseId(int nativeAlgorithmId);

	private final int nativeAlgorithmId;
	private final String algorithm;

	/**
	 * Creates a new instance.
	 * 
	 * @param nativeAlgorithmId the Native algorithm ID
	 * @param algorithm the algorithm name
	 */
	public NativeKeyFactorySpi(int nativeAlgorithmId, String algorithm) {
		this.nativeAlgorithmId = nativeAlgorithmId;
		this.algorithm = algorithm;
	}

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		// A spec that is not an EncodedKeySpec fails here with ClassCastException, not
		// InvalidKeySpecException.
		EncodedKeySpec encodedKeySpec = (EncodedKeySpec) keySpec;
		String format = encodedKeySpec.getFormat();
		byte[] encoded = encodedKeySpec.getEncoded();
		// One byte more than the format length leaves room for the terminating zero of the C
		// string.
		byte[] cFormat = new byte[format.length() + 1];
		SNI.toCString(format, cFormat);

		int nativeId;
		try {
			// The returned int is the native handle of the parsed key; native failure is reported
			// as InvalidKeySpecException.
			nativeId = nativeGetPrivateKeyData(nativeAlgorithmId, cFormat, encoded, encoded.length);
		} catch (NativeException e) {
			// Native code refuses bytes that are not a key of its algorithm.
			throw new InvalidKeySpecException(e.getMessage(), e);
		}
		PrivateKey privateKey = new NativePrivateKey(nativeId, algorithm);
		// The key object owns the handle; the close id chosen for this algorithm frees it once
		// privateKey is collected.
		NativeResource.closeOnGC(nativeId, nativeGetPrivateKeyCloseId(nativeAlgorithmId), privateKey);
		return privateKey;
	}

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		EncodedKeySpec encodedKeySpec = (EncodedKeySpec) keySpec;
		String format = encodedKeySpec.getFormat();
		byte[] encoded = encodedKeySpec.getEncoded();
		byte[] cFormat = new byte[format.length() + 1];
		SNI.toCString(format, cFormat);

		int nativeId;
		try {
			nativeId = nativeGetPublicKeyData(nativeAlgorithmId, cFormat, encoded, encoded.length);
		} catch (NativeException e) {
			throw new InvalidKeySpecException(e.getMessage(), e);
		}
		PublicKey publicKey = new NativePublicKey(nativeId, algorithm);
		// Same as for private keys: the native handle is released when publicKey is collected.
		NativeResource.closeOnGC(nativeId, nativeGetPublicKeyCloseId(nativeAlgorithmId), publicKey);
		return publicKey;
	}

	/**
	 * The encoded specs of native keys, from their encodings.
	 */
	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
		// isAssignableFrom lets callers ask for X509EncodedKeySpec or a supertype such as
		// EncodedKeySpec or KeySpec.
		if (key instanceof NativePublicKey && keySpec.isAssignableFrom(X509EncodedKeySpec.class)) {
			return keySpec.cast(new X509EncodedKeySpec(key.getEncoded()));
		}
		if (key instanceof NativePrivateKey && keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class)) {
			return keySpec.cast(new PKCS8EncodedKeySpec(key.getEncoded()));
		}
		// Any other pairing ends here, for example a native public key asked for as
		// PKCS8EncodedKeySpec, or a key that is not native.
		throw new InvalidKeySpecException("Native key and encoded key spec needed");
	}

	/**
	 * Native keys are kept; other keys become native keys through their encodings.
	 */
	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		// Native keys are returned unchanged, with no check of their algorithm against this
		// factory.
		if (key instanceof NativeKey) {
			return key;
		}
		try {
			if (key instanceof PublicKey) {
				// A foreign public key is re-read from its encoding as X.509, whatever format it
				// reports.
				return engineGeneratePublic(new X509EncodedKeySpec(key.getEncoded()));
			}
			if (key instanceof PrivateKey) {
				return engineGeneratePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
			}
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException(e);
		}
		// Reached by keys that are neither public nor private, such as secret keys.
		throw new InvalidKeyException("Public or private key needed");
	}

}
