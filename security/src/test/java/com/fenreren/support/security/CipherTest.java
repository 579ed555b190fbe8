/*
 * Checks that AES and RSA transformations asked for by name alone are served by the "Platform"
 * provider, and that its output matches fixed vectors or what the JDK's own providers compute.
 * Each test reads the provider name only after init, because a Cipher obtained without a provider
 * settles on one when init gives it a key. The AES tests share one key, IV and vector pair. The
 * RSA test converts a JDK-generated pair to native keys through KeySignatureTest.nativeKeys, so
 * that SunJCE can decrypt with the JDK private key what the platform encrypted with the native
 * public key.
 */
package com.fenreren.support.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Symmetric and RSA ciphers.
 */
public class CipherTest {

	/** NIST SP 800-38A, F.2.1 CBC-AES128.Encrypt. */
	private static final SecretKeySpec KEY = new SecretKeySpec(bytes("2b3f4c92420bce57e3989dce43c2c7c5"), "AES");
	private static final IvParameterSpec IV = new IvParameterSpec(bytes("000102030405060708090a0b0c0d0e0f"));
	/**
	 * PLAIN is 64 bytes, four whole AES blocks, and CIPHER is exactly as long.
	 */
	private static final byte[] PLAIN = bytes("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
			+ "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710");
	private static final byte[] CIPHER = bytes("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"
			+ "73bed6b8e3c1743b7116e69e222295163ff1caa1681fac09120eca307586e1a7");

	@Test
	public void aesCbcPkcs5KnownAnswer() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY, IV);
		assertEquals("Platform", cipher.getProvider().getName());

		byte[] encrypted = cipher.doFinal(PLAIN);
		// A whole block of padding follows the block-aligned plaintext.
		assertEquals(PLAIN.length + 16, encrypted.length);
		// Only the first 64 of the 80 bytes are compared, since the vector has no padding block
		// and in CBC the extra last block cannot change the blocks before it.
		assertArrayEquals(CIPHER, Arrays.copyOf(encrypted, PLAIN.length));

		cipher.init(Cipher.DECRYPT_MODE, KEY, IV);
		assertArrayEquals(PLAIN, cipher.doFinal(encrypted));
	}

	@Test
	public void aesCbcPkcs5RoundTripWithRandomIv() throws Exception {
		byte[] text = "not a multiple of the block size".getBytes(StandardCharsets.US_ASCII);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// No IV is passed for encryption, so the cipher makes its own, which getIV reads back once
		// encryption is done.
		cipher.init(Cipher.ENCRYPT_MODE, KEY);
		assertEquals("Platform", cipher.getProvider().getName());
		// Encryption in pieces gives what one doFinal gives.
		byte[] head = cipher.update(text, 0, 5);
		byte[] tail = cipher.doFinal(text, 5, text.length - 5);
		byte[] iv = cipher.getIV();

		cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(iv));
		// The ciphertext is head followed by tail, the same bytes a single doFinal over the whole
		// text would produce.
		byte[] encrypted = Arrays.copyOf(head, head.length + tail.length);
		System.arraycopy(tail, 0, encrypted, head.length, tail.length);
		assertArrayEquals(text, cipher.doFinal(encrypted));

		// Decryption cannot make up the IV, so the key alone is refused.
		assertThrows(InvalidKeyException.class,
				() -> Cipher.getInstance("AES/CBC/PKCS5Padding").init(Cipher.DECRYPT_MODE, KEY));
	}

	@Test(expected = IllegalBlockSizeException.class)
	public void ecbWithoutPaddingNeedsWholeBlocks() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY);
		assertEquals("Platform", cipher.getProvider().getName());
		// 15 bytes is one short of a block, and without padding doFinal must refuse it.
		cipher.doFinal(new byte[15]);
	}

	@Test(expected = BadPaddingException.class)
	public void finalBlockNotPadded() throws Exception {
		// Zeros decrypt to zeros, and a zero last byte is no PKCS#5 padding.
		Cipher encrypt = Cipher.getInstance("AES/CBC/NoPadding");
		encrypt.init(Cipher.ENCRYPT_MODE, KEY, IV);
		byte[] encrypted = encrypt.doFinal(new byte[16]);

		Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
		decrypt.init(Cipher.DECRYPT_MODE, KEY, IV);
		assertEquals("Platform", decrypt.getProvider().getName());
		// The exception is expected from doFinal, not from init, since only decryption reveals the
		// bad padding.
		decrypt.doFinal(encrypted);
	}

	@Test
	public void rsaPkcs1WithNativeKeys() throws Exception {
		// The pair comes from SunRsaSign, so its private key can still be used by SunJCE further
		// down.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		generator.initialize(2048);
		KeyPair jdk = generator.generateKeyPair();
		KeyPair pair = KeySignatureTest.nativeKeys(jdk);
		byte[] text = "a short secret".getBytes(StandardCharsets.US_ASCII);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		assertEquals("Platform", cipher.getProvider().getName());
		byte[] encrypted = cipher.doFinal(text);
		// A 2048-bit modulus gives 2048 / 8 = 256 bytes of ciphertext, however short the 14-byte
		// text is.
		assertEquals(256, encrypted.length);

		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertEquals("Platform", cipher.getProvider().getName());
		assertArrayEquals(text, cipher.doFinal(encrypted));

		// SunJCE can only recover the text if the platform applied standard PKCS#1 padding.
		Cipher sunJce = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		sunJce.init(Cipher.DECRYPT_MODE, jdk.getPrivate());
		assertArrayEquals(text, sunJce.doFinal(encrypted));
	}

	/**
	 * Reads two hex digits per byte; for example "0aff" gives {10, -1}, because 0xff parses as 255
	 * and the cast to byte wraps it to -1.
	 */
	private static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, (2 * i) + 2), 16);
		}
		return bytes;
	}
}
