package com.bravetor.support.security.secretkey;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Handles;

import ej.sni.NativeException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 key derivations of the device, over the JDK's own.
 */
public class NativeSecretKeyFactorySpi {

	/** Algorithm names, by native algorithm id. */
	private static final Handles<String> ALGORITHMS = new Handles<String>();

	/**
	 * Looks an algorithm up. Only PBKDF2 derivations: the device serves the other secret key
	 * factories itself.
	 *
	 * @param algorithmName
	 *            the algorithm name, a C string, for example "PBKDF2WithHmacSHA256"
	 * @return the native algorithm id, or -1 if the algorithm is not supported
	 */
	public static int nativeGetAlgorithm(byte[] algorithmName) {
		// trim drops the C string's terminating NUL.
		String algorithm = new String(algorithmName).trim();
		// The prefix test ignores case, but the name is kept as given for the JDK lookup and as
		// the table entry.
		if (!algorithm.toUpperCase().startsWith("PBKDF2WITH")) {
			return -1;
		}
		try {
			// Only checks that the JDK has the algorithm; the factory is looked up again for each
			// derivation.
			SecretKeyFactory.getInstance(algorithm);
			return ALGORITHMS.idOf(algorithm);
		} catch (NoSuchAlgorithmException e) {
			return -1;
		}
	}

	/**
	 * Derives a key with PBKDF2.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param password
	 *            the buffer holding the password, UTF-8 encoded
	 * @param passwordLength
	 *            the length of the password
	 * @param salt
	 *            the buffer holding the salt
	 * @param saltLength
	 *            the length of the salt
	 * @param iterationCount
	 *            the iteration count
	 * @param key
	 *            the buffer receiving the key
	 * @param keyLength
	 *            the length of the key to derive, in bytes
	 * @throws NativeException
	 *             if the key cannot be derived
	 */
	public static void nativeGenerateSecret(int nativeAlgorithmId, byte[] password, int passwordLength, byte[] salt,
			int saltLength, int iterationCount, byte[] key, int keyLength) throws NativeException {
		// The JDK takes the password as chars and derives from their UTF-8 bytes, which gives back
		// the device's bytes.
		CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(password, 0, passwordLength));
		// Bytes that are not valid UTF-8 are replaced during decoding, so the JDK then derives
		// from different bytes than the device sent.
		char[] passwordChars = new char[chars.remaining()];
		chars.get(passwordChars);
		try {
			// PBEKeySpec takes the key length in bits: 32 bytes ask for 256. The salt is cut to
			// its length.
			PBEKeySpec spec = new PBEKeySpec(passwordChars, Arrays.copyOf(salt, saltLength), iterationCount, keyLength * 8);
			byte[] derived = SecretKeyFactory.getInstance(ALGORITHMS.get(nativeAlgorithmId)).generateSecret(spec).getEncoded();
			// Clears the spec's own copy of the password as soon as the secret is made.
			spec.clearPassword();
			// derived holds exactly keyLength bytes, since that length was asked for.
			System.arraycopy(derived, 0, key, 0, keyLength);
			HIL.getInstance().flushContent(key, 0, keyLength);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// PBEKeySpec refuses an empty salt or a non-positive count with an IllegalArgumentException.
			throw new NativeException(-1, e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, so the char copy of the password never outlives
			// the call.
			Arrays.fill(passwordChars, '\0');
		}
	}
}
