/*
 * Checks that the platform's KeyFactory turns X.509 and PKCS#8 encodings of JDK keys into native
 * keys, and that native keys sign and verify as the JDK's providers expect. The JDK pairs are made
 * once for the class; nativeKeys converts them, and sign and verify are shared with CipherTest and
 * KeyPairGeneratorTest. Each helper takes a Signature by name alone and checks its provider after
 * init.
 */
package com.fenreren.support.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Keys from their encodings, and signatures with them.
 */
public class KeySignatureTest {

	private static final byte[] MESSAGE = "a message to sign".getBytes(StandardCharsets.US_ASCII);

	/** Key pairs made by the JDK, whose encodings the platform reads. */
	private static KeyPair jdkRsa;
	private static KeyPair jdkEc;

	/**
	 * Named JDK providers make the pairs, so the inputs to the platform are JDK encodings.
	 */
	@BeforeClass
	public static void generateJdkKeys() throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		rsa.initialize(2048);
		jdkRsa = rsa.generateKeyPair();
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", "SunEC");
		ec.initialize(256);
		jdkEc = ec.generateKeyPair();
	}

	@Test
	public void encodedKeysGiveBackTheirBytes() throws Exception {
		for (KeyPair pair : new KeyPair[] { jdkRsa, jdkEc }) {
			// The factory is asked for by the pair's algorithm name, "RSA" or "EC", with no
			// provider named.
			KeyFactory factory = KeyFactory.getInstance(pair.getPublic().getAlgorithm());
			byte[] x509 = pair.getPublic().getEncoded();
			byte[] pkcs8 = pair.getPrivate().getEncoded();

			PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(x509));
			PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));

			assertEquals("Platform", factory.getProvider().getName());
			assertTrue(publicKey instanceof NativePublicKey);
			assertTrue(privateKey instanceof NativePrivateKey);
			// A native key must hand back exactly the encoding it was made from.
			assertArrayEquals(x509, publicKey.getEncoded());
			assertArrayEquals(pkcs8, privateKey.getEncoded());
		}
	}

	@Test
	public void destroyedPrivateKeyIsWipedAndRefusesItsEncoding() throws Exception {
		PrivateKey key = nativeKeys(jdkEc).getPrivate();
		byte[] encoded = key.getEncoded();
		key.destroy();
		assertTrue(key.isDestroyed());
		// The array returned before destroy is now all zeros of the same length, so destroy also
		// wipes bytes the key had already handed out.
		assertArrayEquals(new byte[encoded.length], encoded);
		assertThrows(IllegalStateException.class, key::getEncoded);
	}

	@Test(expected = InvalidKeySpecException.class)
	public void encodingThatIsNotAKey() throws Exception {
		// These bytes form no RSA key, so generatePublic is expected to throw
		// InvalidKeySpecException.
		KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
	}

	@Test
	public void sha256WithRsaSignsAsTheJdkDoes() throws Exception {
		KeyPair pair = nativeKeys(jdkRsa);
		byte[] signature = sign("SHA256withRSA", pair.getPrivate(), MESSAGE);

		// PKCS#1 v1.5 signatures are deterministic, so the JDK's is the known answer.
		Signature jdk = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		jdk.initSign(jdkRsa.getPrivate());
		jdk.update(MESSAGE);
		// Equality holds only because nativeKeys gave the platform the same private key the JDK
		// signs with.
		assertArrayEquals(jdk.sign(), signature);

		assertTrue(verify("SHA256withRSA", pair.getPublic(), MESSAGE, signature));
		// A message differing by one bit must fail verification against the original signature.
		assertFalse(verify("SHA256withRSA", pair.getPublic(), tampered(MESSAGE), signature));
	}

	@Test
	public void sha256WithEcdsaSignsAndVerifies() throws Exception {
		KeyPair pair = nativeKeys(jdkEc);
		byte[] signature = sign("SHA256withECDSA", pair.getPrivate(), MESSAGE);

		// ECDSA signatures are randomized: the JDK checks this one instead.
		Signature jdk = Signature.getInstance("SHA256withECDSA", "SunEC");
		jdk.initVerify(jdkEc.getPublic());
		jdk.update(MESSAGE);
		// The JDK accepting the platform's signature shows it is encoded as a standard ECDSA
		// signature.
		assertTrue(jdk.verify(signature));

		assertTrue(verify("SHA256withECDSA", pair.getPublic(), MESSAGE, signature));
		assertFalse(verify("SHA256withECDSA", pair.getPublic(), tampered(MESSAGE), signature));
	}

	/**
	 * The platform's native keys of a JDK key pair.
	 */
	static KeyPair nativeKeys(KeyPair pair) throws Exception {
		// The factory found by name is the platform's, as encodedKeysGiveBackTheirBytes checks, so
		// both keys come back as native keys.
		KeyFactory factory = KeyFactory.getInstance(pair.getPublic().getAlgorithm());
		return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded())),
				factory.generatePrivate(new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded())));
	}

	static byte[] sign(String algorithm, PrivateKey key, byte[] message) throws Exception {
		Signature signature = Signature.getInstance(algorithm);
		signature.initSign(key);
		// The provider is read after initSign, once the key has settled which provider serves the
		// signature.
		assertEquals("Platform", signature.getProvider().getName());
		signature.update(message);
		return signature.sign();
	}

	static boolean verify(String algorithm, PublicKey key, byte[] message, byte[] signatureBytes) throws Exception {
		Signature signature = Signature.getInstance(algorithm);
		signature.initVerify(key);
		assertEquals("Platform", signature.getProvider().getName());
		signature.update(message);
		return signature.verify(signatureBytes);
	}

	/**
	 * MESSAGE is shared by every test, so the copy is changed, not the original; the first byte
	 * 'a' (0x61) becomes 0x60.
	 */
	private static byte[] tampered(byte[] message) {
		byte[] copy = message.clone();
		copy[0] ^= 1;
		return copy;
	}
}
