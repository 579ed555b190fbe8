/*
 * Checks the platform's password-based ciphers and key factories against SunJCE's. Cipher tests
 * encrypt with the platform, then decrypt with both the platform and SunJCE using the same
 * parameters; factory tests compare the key bytes each provider derives. Keys are built from a
 * PBEKeySpec holding only the password, so salt and iteration count reach the cipher through a
 * PBEParameterSpec, either passed in or read back from the cipher.
 */
package com.fenreren.support.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Test;

/**
 * Password-based ciphers and key derivation, checked against the JDK's own.
 */
public class PasswordTest {

	private static final char[] PASSWORD = "correct horse".toCharArray();
	private static final byte[] SALT = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	private static final int ITERATIONS = 100;
	private static final byte[] TEXT = "a text that the password protects".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void pbeWithSha1AndDesedeDecryptedBySunJce() throws Exception {
		String scheme = "PBEWithSHA1AndDESede";
		// Salt and count are fixed here, so the same spec serves encryption and both decryptions.
		PBEParameterSpec params = new PBEParameterSpec(SALT, ITERATIONS);
		Cipher cipher = Cipher.getInstance(scheme);
		cipher.init(Cipher.ENCRYPT_MODE, platformKey(scheme), params);
		assertEquals("Platform", cipher.getProvider().getName());
		byte[] encrypted = cipher.doFinal(TEXT);

		cipher.init(Cipher.DECRYPT_MODE, platformKey(scheme), params);
		assertArrayEquals(TEXT, cipher.doFinal(encrypted));
		// SunJCE can decrypt only if the platform derived the same key from password, salt and
		// count.
		assertArrayEquals(TEXT, sunJceDecrypt(scheme, encrypted, params));
	}

	@Test
	public void pbeWithHmacSha256AndAes128DecryptedBySunJce() throws Exception {
		String scheme = "PBEWithHmacSHA256AndAES_128";
		Cipher cipher = Cipher.getInstance(scheme);
		// Salt, iteration count and IV are the cipher's choice, told by its parameters.
		cipher.init(Cipher.ENCRYPT_MODE, platformKey(scheme));
		assertEquals("Platform", cipher.getProvider().getName());
		byte[] encrypted = cipher.doFinal(TEXT);
		// The parameters are read back after encryption and passed unchanged to both decryptions.
		PBEParameterSpec params = cipher.getParameters().getParameterSpec(PBEParameterSpec.class);

		cipher.init(Cipher.DECRYPT_MODE, platformKey(scheme), params);
		assertArrayEquals(TEXT, cipher.doFinal(encrypted));
		assertArrayEquals(TEXT, sunJceDecrypt(scheme, encrypted, params));
	}

	@Test
	public void pbkdf2WithHmacSha256DerivesTheJdksKey() throws Exception {
		// The requested length is 256 bits, so each provider derives a 32-byte key.
		PBEKeySpec spec = new PBEKeySpec(PASSWORD, SALT, ITERATIONS, 256);
		SecretKeyFactory platform = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		SecretKey key = platform.generateSecret(spec);
		assertEquals("Platform", platform.getProvider().getName());

		SecretKey jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "SunJCE").generateSecret(spec);
		// The two keys are compared by their raw derived bytes.
		assertArrayEquals(jdk.getEncoded(), key.getEncoded());
	}

	@Test
	public void pbeKeyFactoryKeyHoldsThePassword() throws Exception {
		String scheme = "PBEWithHmacSHA256AndAES_128";
		SecretKeyFactory platform = SecretKeyFactory.getInstance(scheme);
		SecretKey key = platform.generateSecret(new PBEKeySpec(PASSWORD));
		assertEquals("Platform", platform.getProvider().getName());

		SecretKey jdk = SecretKeyFactory.getInstance(scheme, "SunJCE").generateSecret(new PBEKeySpec(PASSWORD));
		assertEquals(scheme, key.getAlgorithm());
		assertEquals("RAW", key.getFormat());
		// Neither key has salt or count yet, so equal bytes mean both keys encode the password the
		// same way.
		assertArrayEquals(jdk.getEncoded(), key.getEncoded());
	}

	private static SecretKey platformKey(String scheme) throws Exception {
		// A fresh key per call, holding only the password; the cipher's parameters supply
		// everything else.
		return SecretKeyFactory.getInstance(scheme).generateSecret(new PBEKeySpec(PASSWORD));
	}

	private static byte[] sunJceDecrypt(String scheme, byte[] encrypted, PBEParameterSpec params) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance(scheme, "SunJCE").generateSecret(new PBEKeySpec(PASSWORD));
		Cipher cipher = Cipher.getInstance(scheme, "SunJCE");
		cipher.init(Cipher.DECRYPT_MODE, key, params);
		return cipher.doFinal(encrypted);
	}
}
