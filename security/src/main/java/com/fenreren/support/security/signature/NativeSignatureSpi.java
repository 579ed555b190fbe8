package com.fenreren.support.security.signature;

import com.fenreren.support.security.NativePrivateKey;
import com.fenreren.support.security.NativePublicKey;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.Arrays;

/**
 * Native {@link SignatureSpi} implementation: the message is digested here and native code signs
 * or verifies the digest with the encoded key.
 */
public class NativeSignatureSpi extends SignatureSpi {

	/**
	 * Upper bound of a signature length: an RSA signature is as long as the modulus (4096 bits
	 * here at most), a DER ECDSA signature of P-521 is about 140 bytes.
	 */
	private static final int MAX_SIGNATURE_LENGTH = 512;

	private final int nativeAlgorithmId;

	private final String messageDigestAlgorithm;

	/** Digest of the data, created by the first init. */
	private MessageDigest messageDigest;

	/** Encoded key of the last init: X.509 for verification, PKCS#8 for signing. */
	private byte[] keyData;

	/**
	 * Creates a new instance.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm ID
	 * @param messageDigestAlgorithm
	 *            the name of the digest the algorithm signs
	 */
	public NativeSignatureSpi(int nativeAlgorithmId, String messageDigestAlgorithm) {
		this.nativeAlgorithmId = nativeAlgorithmId;
		this.messageDigestAlgorithm = messageDigestAlgorithm;
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		// Native code decodes the key itself, so any key that has an X.509 encoding is accepted.
		if (publicKey == null
				|| (!(publicKey instanceof NativePublicKey) && !"X.509".equalsIgnoreCase(publicKey.getFormat()))) {
			throw new InvalidKeyException("X.509 encoded public key needed");
		}
		init(publicKey.getEncoded());
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (privateKey == null
				|| (!(privateKey instanceof NativePrivateKey) && !"PKCS#8".equalsIgnoreCase(privateKey.getFormat()))) {
			throw new InvalidKeyException("PKCS#8 encoded private key needed");
		}
		init(privateKey.getEncoded());
	}

	private void init(byte[] encodedKey) throws InvalidKeyException {
		if (encodedKey == null) {
			throw new InvalidKeyException("Key encoding missing");
		}
		this.keyData = encodedKey;
		if (this.messageDigest == null) {
			try {
				this.messageDigest = MessageDigest.getInstance(this.messageDigestAlgorithm);
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e);
			}
		} else {
			// A new init starts a new message.
			this.messageDigest.reset();
		}
	}

	@Override
	protected void engineUpdate(byte b) throws SignatureException {
		checkInitialized().update(b);
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		checkInitialized().update(b, off, len);
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		byte[] digest = checkInitialized().digest();
		byte[] signature = new byte[MAX_SIGNATURE_LENGTH];
		int length = nativeSign(this.nativeAlgorithmId, signature, signature.length, this.keyData, this.keyData.length,
				digest, digest.length);
		// Native code reduces every failure to a zero length.
		if (length <= 0) {
			throw new SignatureException("Signing failed");
		}
		return Arrays.copyOf(signature, length);
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		byte[] digest = checkInitialized().digest();
		return nativeVerify(this.nativeAlgorithmId, sigBytes, sigBytes.length, this.keyData, this.keyData.length, digest,
				digest.length);
	}

	private MessageDigest checkInitialized() throws SignatureException {
		if (this.messageDigest == null) {
			throw new SignatureException("Signature not initialized");
		}
		return this.messageDigest;
	}

	/**
	 * Deprecated in {@link SignatureSpi}; no parameter is supported.
	 */
	@Override
	@Deprecated
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Deprecated in {@link SignatureSpi}; no parameter is supported.
	 */
	@Override
	@Deprecated
	protected Object engineGetParameter(String param) {
		throw new UnsupportedOperationException();
	}

	/*
	 * Native calls
	 */

	/**
	 * Looks a signature algorithm up.
	 *
	 * @param algorithmName
	 *            the algorithm name as a C string
	 * @param digestAlgorithmName
	 *            receives the name of the digest to compute, as a C string
	 * @param digestAlgorithmNameLength
	 *            the size of digestAlgorithmName
	 * @return the native algorithm ID, or -1 if the algorithm is not supported
	 */
	public static native int nativeGetAlgorithmDescription(byte[] algorithmName, byte[] digestAlgorithmName,
			int digestAlgorithmNameLength);

	private static native boolean nativeVerify(int nativeAlgorithmId, byte[] signature, int signatureLength,
			byte[] keyData, int keyDataLength, byte[] digest, int digestLength);

	private static native int nativeSign(int nativeAlgorithmId, byte[] signature, int signatureLength, byte[] keyData,
			int keyDataLength, byte[] digest, int digestLength);
}
