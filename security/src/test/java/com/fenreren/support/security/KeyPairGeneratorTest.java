/*
 * Generates an RSA and an EC pair by algorithm name alone, checks that the "Platform" provider
 * made them as native key types, then signs and verifies with each. Signing goes through
 * KeySignatureTest's helpers, which also check the provider of the signature.
 */
package com.fenreren.support.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

/**
 * Generated key pairs sign and verify.
 */
public class KeyPairGeneratorTest {

	private static final byte[] MESSAGE = "signed with a new key".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void rsaAndEcPairsSignAndVerify() throws Exception {
		// Each row holds the key algorithm, the key size in bits and the matching signature
		// algorithm, all as strings.
		String[][] cases = { { "RSA", "2048", "SHA256withRSA" }, { "EC", "256", "SHA256withECDSA" } };
		for (String[] c : cases) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance(c[0]);
			generator.initialize(Integer.parseInt(c[1]));
			KeyPair pair = generator.generateKeyPair();
			assertEquals("Platform", generator.getProvider().getName());
			// The native key types are what NativeSignatureSpi accepts without looking at the key
			// format.
			assertTrue(pair.getPublic() instanceof NativePublicKey);
			assertTrue(pair.getPrivate() instanceof NativePrivateKey);

			byte[] signature = KeySignatureTest.sign(c[2], pair.getPrivate(), MESSAGE);
			assertTrue(KeySignatureTest.verify(c[2], pair.getPublic(), MESSAGE, signature));
		}
	}
}
