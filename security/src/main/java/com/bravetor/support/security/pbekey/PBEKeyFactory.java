package com.bravetor.support.security.pbekey;

import com.fenreren.support.security.cipher.PBES2CipherSpi;
import com.fenreren.support.security.cipher.PKCS12PBECipherSpi;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

/**
 * {@link SecretKeyFactorySpi} of the password-based encryption schemes: the key is the password
 * itself, which the PBE ciphers derive their keys from.
 */
public class PBEKeyFactory extends SecretKeyFactorySpi {

	private final String algorithm;

	/**
	 * Creates a new instance.
	 *
	 * @param algorithm
	 *            the scheme name, for example "PBEWithHmacSHA256AndAES_128"
	 */
	public PBEKeyFactory(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Tells whether a scheme has keys from this factory: the schemes the platform's PBE ciphers
	 * implement.
	 *
	 * @param algorithm
	 *            the scheme name
	 * @return true if the scheme is supported
	 */
	public static boolean isAlgorithmSupported(String algorithm) {
		// A scheme counts as supported if either the PKCS#12 lookup or the PBES2 lookup recognizes
		// it.
		return PKCS12PBECipherSpi.getMdAlgorithm(algorithm) != null || PBES2CipherSpi.getKdfAlgorithm(algorithm) != null;
	}

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		if (!(keySpec instanceof PBEKeySpec)) {
			throw new InvalidKeySpecException("PBEKeySpec needed");
		}
		// PBEKeySpec.getPassword returns a copy. Filling it leaves the caller's spec intact and
		// wipes the local copy, even when PasswordKey rejects it.
		char[] password = ((PBEKeySpec) keySpec).getPassword();
		try {
			return new PasswordKey(this.algorithm, password);
		} finally {
			Arrays.fill(password, ' ');
		}
	}

	@Override
	protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
		// isAssignableFrom also accepts supertypes such as KeySpec.class.
		if (!(key instanceof PasswordKey) || keySpec == null || !keySpec.isAssignableFrom(PBEKeySpec.class)) {
			throw new InvalidKeySpecException("PBE key and PBEKeySpec needed");
		}
		return new PBEKeySpec(passwordOf(key));
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		if (key instanceof PasswordKey && this.algorithm.equalsIgnoreCase(key.getAlgorithm())) {
			return key;
		}
		// Another provider's key of the same scheme holds the password the same way.
		if (key != null && this.algorithm.equalsIgnoreCase(key.getAlgorithm()) && "RAW".equalsIgnoreCase(key.getFormat())
				&& key.getEncoded() != null) {
			try {
				// PasswordKey rejects bytes outside printable ASCII, so a foreign key holding
				// 0x80, for example, ends in InvalidKeyException.
				return new PasswordKey(this.algorithm, passwordOf(key));
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException(e);
			}
		}
		throw new InvalidKeyException("Cannot translate key");
	}

	private static char[] passwordOf(SecretKey key) {
		byte[] encoded = key.getEncoded();
		char[] password = new char[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			// The mask keeps byte 0x80 as char 128 instead of sign-extending it to 0xFF80.
			password[i] = (char) (encoded[i] & 0xFF);
		}
		return password;
	}

	/**
	 * A password as a key: its RAW encoding holds one byte per character, so only printable ASCII
	 * passwords are accepted, as the JDK's PBE keys do.
	 */
	private static class PasswordKey implements SecretKey {
		private static final long serialVersionUID = 1L;

		private final String algorithm;

		private final byte[] key;

		PasswordKey(String algorithm, char[] password) throws InvalidKeySpecException {
			this.algorithm = algorithm;
			byte[] bytes = new byte[password.length];
			for (int i = 0; i < password.length; i++) {
				// Only 0x20 to 0x7E is accepted, so each character fits in one byte. An empty
				// password gives an empty key.
				if (password[i] < ' ' || password[i] > '~') {
					throw new InvalidKeySpecException("Password is not ASCII");
				}
				bytes[i] = (byte) password[i];
			}
			this.key = bytes;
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
			// A copy is returned, so callers cannot change the stored password.
			return this.key.clone();
		}
	}
}
