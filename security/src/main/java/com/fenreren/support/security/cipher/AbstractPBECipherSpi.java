package com.fenreren.support.security.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEParameterSpec;

/**
 * What the password-based ciphers share: the password of the key, the salt and iteration count of
 * the parameters, and a native CBC cipher with PKCS#5 padding that does the work once the key is
 * derived.
 */
abstract class AbstractPBECipherSpi extends CipherSpi {

	/** Salt length used when encryption is initialized without parameters, as the JDK's. */
	private static final int DEFAULT_SALT_LENGTH = 20;

	/**
	 * Iteration count used when encryption is initialized without parameters.
	 */
	private static final int DEFAULT_ITERATION_COUNT = 4096;

	/** The cipher of the derived key. */
	final NativeCipherSpi cipher;

	/**
	 * Null until the first init. engineGetIV and engineGetParameters return null while it is null.
	 */
	private byte[] salt;

	private int iterationCount;

	/**
	 * Creates a new instance.
	 *
	 * @param cipher
	 *            the CBC cipher without padding the scheme names
	 * @throws NoSuchAlgorithmException
	 *             if the cipher cannot chain blocks
	 * @throws NoSuchPaddingException
	 *             if the cipher cannot pad
	 */
	AbstractPBECipherSpi(NativeCipherSpi cipher) throws NoSuchAlgorithmException, NoSuchPaddingException {
		this.cipher = cipher;
		// The schemes pad with PKCS#5, which the device does, around a native cipher that does not.
		cipher.setMode("CBC");
		// PKCS5Padding is set on the native cipher, which pads and unpads for every call below.
		cipher.setPadding("PKCS5Padding");
	}

	/**
	 * The mode is part of the scheme; only its own name is accepted.
	 */
	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// A null mode is rejected too, since equalsIgnoreCase returns false for null.
		if (!"CBC".equalsIgnoreCase(mode)) {
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
		}
	}

	/**
	 * The padding is part of the scheme; only its own name is accepted.
	 */
	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		// A null padding is rejected too, since equalsIgnoreCase returns false for null.
		if (!"PKCS5Padding".equalsIgnoreCase(padding)) {
			throw new NoSuchPaddingException("Padding: " + padding + " not implemented");
		}
	}

	@Override
	protected int engineGetBlockSize() {
		return this.cipher.engineGetBlockSize();
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		return this.cipher.engineGetOutputSize(inputLen);
	}

	@Override
	protected byte[] engineGetIV() {
		// The native cipher has no IV before init.
		return this.salt == null ? null : this.cipher.engineGetIV();
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		if (this.salt == null) {
			return null;
		}
		try {
			// Rebuilt from the stored salt and count on each call. Checked exceptions are wrapped
			// because this method cannot declare them.
			AlgorithmParameters parameters = AlgorithmParameters.getInstance(getParametersAlgorithm());
			parameters.init(getParameterSpec(this.salt, this.iterationCount));
			return parameters;
		} catch (NoSuchAlgorithmException | InvalidParameterSpecException e) {
			throw new UnsupportedOperationException(e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			// Only decryption needs parameters, and without them it cannot go on.
			throw new InvalidKeyException("Parameters missing", e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				// Parameters that cannot give a PBEParameterSpec are refused.
				spec = params.getParameterSpec(PBEParameterSpec.class);
			} catch (InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException("PBE parameters needed", e);
			}
		}
		engineInit(opmode, key, spec, random);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The key is checked first, so a bad key fails before any parameter checks.
		char[] password = getPassword(key);
		boolean decrypting = (opmode == Cipher.DECRYPT_MODE) || (opmode == Cipher.UNWRAP_MODE);
		// A source is made even when parameters are given, since init may need it for a random IV.
		if (random == null) {
			random = new SecureRandom();
		}
		byte[] newSalt;
		int newIterationCount;
		AlgorithmParameterSpec cipherSpec = null;
		if (params == null) {
			// Encryption may choose the parameters; Cipher.getParameters then tells them.
			if (decrypting) {
				throw new InvalidAlgorithmParameterException("Parameters missing");
			}
			newSalt = new byte[DEFAULT_SALT_LENGTH];
			random.nextBytes(newSalt);
			newIterationCount = DEFAULT_ITERATION_COUNT;
		} else if (params instanceof PBEParameterSpec) {
			PBEParameterSpec pbeParams = (PBEParameterSpec) params;
			// The salt is taken as given; its length is not checked here.
			newSalt = pbeParams.getSalt();
			newIterationCount = pbeParams.getIterationCount();
			// This may be null, and then the native cipher gets no IV from the caller.
			cipherSpec = pbeParams.getParameterSpec();
			if (newIterationCount <= 0) {
				throw new InvalidAlgorithmParameterException("Positive iteration count needed");
			}
		} else {
			throw new InvalidAlgorithmParameterException("PBEParameterSpec needed");
		}
		// Stored before init, so they stay set even if init throws.
		this.salt = newSalt;
		this.iterationCount = newIterationCount;
		init(opmode, decrypting, password, newSalt, newIterationCount, cipherSpec, random);
	}

	/**
	 * The password of a PBE key: its RAW encoding holds one byte per character, as the key
	 * factories of the platform and of the JDK make it.
	 */
	private static char[] getPassword(Key key) throws InvalidKeyException {
		// The algorithm name must start with PBE, in any letter case.
		if (key == null || !"RAW".equalsIgnoreCase(key.getFormat()) || key.getAlgorithm() == null
				|| !key.getAlgorithm().regionMatches(true, 0, "PBE", 0, 3)) {
			throw new InvalidKeyException("PBE key needed");
		}
		byte[] encoded = key.getEncoded();
		if (encoded == null) {
			throw new InvalidKeyException("Password missing");
		}
		char[] password = new char[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			// Each byte is widened without sign, so 0xE9 gives the char U+00E9 and never a
			// negative value.
			password[i] = (char) (encoded[i] & 0xFF);
		}
		return password;
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// All data passes through the native cipher set up by init.
		return this.cipher.engineUpdate(input, inputOffset, inputLen);
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {
		return this.cipher.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		return this.cipher.engineDoFinal(input, inputOffset, inputLen);
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return this.cipher.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
	}

	/**
	 * Derives the key and initializes the cipher.
	 *
	 * @param opmode
	 *            the operation mode given to Cipher.init
	 * @param decrypting
	 *            true to decrypt
	 * @param password
	 *            the password
	 * @param salt
	 *            the salt
	 * @param iterationCount
	 *            the iteration count
	 * @param cipherSpec
	 *            the parameters of the cipher, such as its IV, or null
	 * @param random
	 *            the source of randomness
	 * @throws InvalidKeyException
	 *             if the cipher refuses the derived key
	 * @throws InvalidAlgorithmParameterException
	 *             if the cipher parameters are wrong or missing
	 */
	abstract void init(int opmode, boolean decrypting, char[] password, byte[] salt, int iterationCount,
			AlgorithmParameterSpec cipherSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException;

	/**
	 * @return the name of the scheme's parameters, known to AlgorithmParameters
	 */
	abstract String getParametersAlgorithm();

	/**
	 * @return the scheme's parameters after init
	 */
	abstract PBEParameterSpec getParameterSpec(byte[] salt, int iterationCount);
}
