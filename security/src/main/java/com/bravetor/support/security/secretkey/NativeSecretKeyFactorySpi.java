package com.bravetor.support.security.secretkey;

import ej.sni.NativeException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.ProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Native {@link SecretKeyFactorySpi} implementation of the PBKDF2 key derivations.
 */
public class NativeSecretKeyFactorySpi extends SecretKeyFactorySpi {

	private final int nativeAlgorithmId;

	private final String algorithm;

	/**
	 * Creates a new instance.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm ID
	 * @param algorithm
	 *            the algorithm name, for example "PBKDF2WithHmacSHA256"
	 */
	public NativeSecretKeyFactorySpi(int nativeAlgorithmId, String algorithm) {
		this.nativeAlgorithmId = nativeAlgorithmId;
		this.algorithm = algorithm;
	}

	/**
	 * @return the algorithm name, for example "PBKDF2WithHmacSHA256"
	 */
	public String getAlgorithm() {
		return this.algorithm;
	}

	/**
	 * Derives a key from a password.
	 *
	 * @param password
	 *            the password
	 * @param salt
	 *            the salt
	 * @param iterationCount
	 *            the iteration count
	 * @param keyLength
	 *            the length of the key to derive, in bytes
	 * @return the derived key bytes
	 */
	public byte[] deriveKey(char[] password, byte[] salt, int iterationCount, int keyLength) {
		// PBKDF2 takes the password as its UTF-8 bytes, as the JDK's does.
		ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
		// The encoder's buffer can be larger than its content, so only the remaining() bytes are
		// copied.
		byte[] passwordBytes = new byte[encoded.remaining()];
		encoded.get(passwordBytes);
		// keyLength is in bytes here, unlike PBEKeySpec, whose length is in bits.
		byte[] key = new byte[keyLength];
		try {
			// salt must not be null, because salt.length is read before the native call.
			nativeGenerateSecret(this.nativeAlgorithmId, passwordBytes, passwordBytes.length, salt, salt.length,
					iterationCount, key, keyLength);
		} catch (NativeException e) {
			throw new ProviderException(e);
		} finally {
			// The encoded password is wiped whether or not the derivation succeeded.
			Arrays.fill(passwordBytes, (byte) 0);
		}
		return key;
	}

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		if (!(keySpec instanceof PBEKeySpec)) {
			throw new InvalidKeySpecException("PBEKeySpec needed");
		}
		PBEKeySpec pbeKeySpec = (PBEKeySpec) keySpec;
		byte[] salt = pbeKeySpec.getSalt();
		int iterationCount = pbeKeySpec.getIterationCount();
		int keyLength = pbeKeySpec.getKeyLength();
		// An unset salt is null, and an unset count or length is 0, so incomplete specs are
		// rejected. The length is in bits: 256 passes and derives 32 bytes, while 100 is rejected.
		if (salt == null || iterationCount <= 0 || keyLength <= 0 || (keyLength % 8) != 0) {
			throw new InvalidKeySpecException("Salt, iteration count and a key length in whole bytes needed");
		}
		// The key keeps this copy of the password, so it is not cleared here.
		char[] password = pbeKeySpec.getPassword();
		byte[] key = deriveKey(password, salt, iterationCount, keyLength / 8);
		return new PBKDF2Key(this.algorithm, password, salt, iterationCount, key);
	}

	@Override
	protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
		if (!(key instanceof PBEKey) || keySpec == null || !keySpec.isAssignableFrom(PBEKeySpec.class)) {
			throw new InvalidKeySpecException("PBEKey and PBEKeySpec needed");
		}
		PBEKey pbeKey = (PBEKey) key;
		// The length is given back in bits: a 32-byte key reports 256.
		return new PBEKeySpec(pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount(),
				pbeKey.getEncoded().length * 8);
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		if (key instanceof PBKDF2Key && this.algorithm.equalsIgnoreCase(key.getAlgorithm())) {
			return key;
		}
		// A key from another provider is derived again from its password.
		if (key instanceof PBEKey && this.algorithm.equalsIgnoreCase(key.getAlgorithm())) {
			try {
				// The foreign key is derived again from its own password, salt and count. A
				// foreign key without a salt fails the checks in engineGenerateSecret.
				return engineGenerateSecret(engineGetKeySpec(key, PBEKeySpec.class));
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException(e);
			}
		}
		throw new InvalidKeyException("Cannot translate " + key.getAlgorithm() + " key");
	}

	/**
	 * A derived key, with the password, salt and iteration count it was derived from.
	 */
	private static class PBKDF2Key implements PBEKey {
		private static final long serialVersionUID = 1L;

		private final String algorithm;
		private final char[] password;
		private final byte[] salt;
		private final int iterationCount;
		private final byte[] key;

		PBKDF2Key(String algorithm, char[] password, byte[] salt, int iterationCount, byte[] key) {
			this.algorithm = algorithm;
			// Stored without copying. engineGenerateSecret hands over the copies it got from
			// PBEKeySpec, so this key owns them.
			this.password = password;
			this.salt = salt;
			this.iterationCount = iterationCount;
			this.key = key;
		}

		@Override
		public String getAlgorithm() {
			return this.algorithm;
		}

		@Override
		public String getFormat() {
			return "RAW";
		}

		@Override
		public byte[] getEncoded() {
			return this.key.clone();
		}

		@Override
		public char[] getPassword() {
			// Copies are returned, so callers cannot change the stored password or salt.
			return this.password.clone();
		}

		@Override
		public byte[] getSalt() {
			return this.salt.clone();
		}

		@Override
		public int getIterationCount() {
			return this.iterationCount;
		}
	}

	/*
	 * Native calls
	 */

	/**
	 * Looks a key derivation algorithm up.
	 *
	 * @param algorithmName
	 *            the algorithm name as a C string, for example "PBKDF2WithHmacSHA256"
	 * @return the native algorithm ID, or -1 if the algorithm is not supported
	 */
	public static native int nativeGetAlgorithm(byte[] algorithmName);

	/**
	 * Derives a key with PBKDF2.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm ID
	 * @param password
	 *            the password, UTF-8 encoded
	 * @param passwordLength
	 *            the password length in bytes
	 * @param salt
	 *            the salt
	 * @param saltLength
	 *            the salt length in bytes
	 * @param iterationCount
	 *            the iteration count
	 * @param key
	 *            receives the derived key
	 * @param keyLength
	 *            the length of the key to derive, in bytes
	 * @throws NativeException
	 *             if the key cannot be derived
	 */
	private static native void nativeGenerateSecret(int nativeAlgorithmId, byte[] password, int passwordLength,
			byte[] salt, int saltLength, int iterationCount, byte[] key, int keyLength) throws NativeException;
}
