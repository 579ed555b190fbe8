package com.fenreren.support.security.keyfactory;

import com.fenreren.support.security.NativePrivateKey;
import com.fenreren.support.security.NativePublicKey;

import ej.sni.NativeResource;
import ej.sni.SNI;

import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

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
		// Only EncodedKeySpec is handled. Any other KeySpec fails with ClassCastException, not
		// InvalidKeySpecException.
		EncodedKeySpec encodedKeySpec = (EncodedKeySpec) keySpec;
		String format = encodedKeySpec.getFormat();
		byte[] encoded = encodedKeySpec.getEncoded();
		// The extra byte holds the NUL terminator written by SNI.toCString. For example, a
		// 6-character format needs 7 bytes.
		byte[] cFormat = new byte[format.length() + 1];
		SNI.toCString(format, cFormat);

		int nativeId = nativeGetPrivateKeyData(nativeAlgorithmId, cFormat, encoded, encoded.length);
		PrivateKey privateKey = new NativePrivateKey(nativeId, algorithm);
		// The returned key object owns the native handle. The GC closes the handle once the key
		// becomes unreachable.
		NativeResource.closeOnGC(nativeId, nativeGetPrivateKeyCloseId(nativeAlgorithmId), privateKey);
		return privateKey;
	}

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) {
		EncodedKeySpec encodedKeySpec = (EncodedKeySpec) keySpec;
		String format = encodedKeySpec.getFormat();
		byte[] encoded = encodedKeySpec.getEncoded();
		byte[] cFormat = new byte[format.length() + 1];
		SNI.toCString(format, cFormat);

		int nativeId = nativeGetPublicKeyData(nativeAlgorithmId, cFormat, encoded, encoded.length);
		PublicKey publicKey = new NativePublicKey(nativeId, algorithm);
		// Same ownership rule as the private key, using the public-key close id.
		NativeResource.closeOnGC(nativeId, nativeGetPublicKeyCloseId(nativeAlgorithmId), publicKey);
		return publicKey;
	}

}
