package com.fenreren.support.security.cipher;

import com.bravetor.support.security.secretkey.NativeSecretKeyFactorySpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBES2 password-based encryption (PKCS#5 v2.0): the key is derived with PBKDF2, then an AES CBC
 * cipher with PKCS#5 padding encrypts with the IV of the parameters, as the JDK's
 * PBEWithHmacSHA256AndAES_128 does.
 */
public abstract class AbstractPBES2CipherSpi extends AbstractPBECipherSpi {

	/** PBES2CipherSpi names only AES_128 schemes: a 16-byte AES key. */
	private static final int KEY_LENGTH = 16;

	private static final String KEY_ALGORITHM = "AES";

	private static final String KDF_PREFIX = "PBKDF2With";

	private final NativeSecretKeyFactorySpi secretKeyFactory;

	private byte[] iv;

	/**
	 * Creates a new instance.
	 *
	 * @param secretKeyFactory
	 *            the PBKDF2 key derivation
	 * @param cipher
	 *            the CBC cipher without padding
	 * @throws NoSuchAlgorithmException
	 *             if the cipher cannot chain blocks
	 * @throws NoSuchPaddingException
	 *             if the cipher cannot pad
	 */
	protected AbstractPBES2CipherSpi(NativeSecretKeyFactorySpi secretKeyFactory, NativeCipherSpi cipher)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		super(cipher);
		this.secretKeyFactory = secretKeyFactory;
	}

	@Override
	void init(int opmode, boolean decrypting, char[] password, byte[] salt, int iterationCount,
			AlgorithmParameterSpec cipherSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] newIv;
		// A given IvParameterSpec is used as it is. With no spec, only encryption may draw a fresh
		// random IV of one block, because decryption needs the IV the data was encrypted with.
		if (cipherSpec instanceof IvParameterSpec) {
			newIv = ((IvParameterSpec) cipherSpec).getIV();
		} else if (cipherSpec == null && !decrypting) {
			newIv = new byte[this.cipher.engineGetBlockSize()];
			random.nextBytes(newIv);
		} else {
			throw new InvalidAlgorithmParameterException("IvParameterSpec needed in the PBE parameters");
		}
		// The key is derived again at each init from password, salt and count; 16 bytes of PBKDF2
		// output make the AES-128 key.
		byte[] key = this.secretKeyFactory.deriveKey(password, salt, iterationCount, KEY_LENGTH);
		this.cipher.engineInit(opmode, new SecretKeySpec(key, KEY_ALGORITHM), new IvParameterSpec(newIv), random);
		// Stored only after the cipher accepted key and IV, so getParameterSpec reports the IV in
		// use.
		this.iv = newIv;
	}

	/**
	 * The scheme's name, from its key derivation: PBKDF2WithHmacSHA256 gives
	 * PBEWithHmacSHA256AndAES_128.
	 */
	@Override
	String getParametersAlgorithm() {
		String kdf = this.secretKeyFactory.getAlgorithm();
		// The first ten characters are cut by length without being checked, so the factory's name
		// must start with PBKDF2With.
		return "PBEWith" + kdf.substring(KDF_PREFIX.length()) + "AndAES_128";
	}

	@Override
	PBEParameterSpec getParameterSpec(byte[] salt, int iterationCount) {
		// The IV travels in the parameters so that a decrypting peer given them takes the
		// IvParameterSpec branch of init.
		return new PBEParameterSpec(salt, iterationCount, new IvParameterSpec(this.iv));
	}
}
