/*
 * Checks that SHA-256 and HmacSHA256 requested by name alone come from the "Platform" provider,
 * comparing the digest to a fixed value and the MAC to SunJCE's, and that an unknown name is
 * rejected. hex turns results into lowercase text for comparison.
 */
package com.fenreren.support.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Digests and MACs as an application asks for them.
 */
public class DigestMacTest {

	private static final byte[] TEXT = "abc".getBytes(StandardCharsets.US_ASCII);

	/** FIPS 180-2, appendix B.1: SHA-256 of "abc". */
	private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

	@Test
	public void sha256KnownAnswer() throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		assertEquals("Platform", digest.getProvider().getName());

		// digest(TEXT) adds the input and completes in one call, which leaves the digest empty
		// again for the piecewise run below.
		assertEquals(SHA256_ABC, hex(digest.digest(TEXT)));
		// A digest starts again after completing, whether in pieces or at once.
		digest.update(TEXT, 0, 1);
		// Offsets 0 to 1 and 1 to 3 together cover all three bytes of "abc".
		digest.update(TEXT, 1, 2);
		assertEquals(SHA256_ABC, hex(digest.digest()));
	}

	@Test
	public void hmacSha256MatchesTheJdk() throws Exception {
		SecretKeySpec key = new SecretKeySpec("a secret key".getBytes(StandardCharsets.US_ASCII), "HmacSHA256");
		Mac platform = Mac.getInstance("HmacSHA256");
		platform.init(key);
		assertEquals("Platform", platform.getProvider().getName());
		Mac jdk = Mac.getInstance("HmacSHA256", "SunJCE");
		jdk.init(key);

		// HMAC is deterministic, so SunJCE's result over the same key and text is the expected
		// value.
		byte[] expected = jdk.doFinal(TEXT);
		assertArrayEquals(expected, platform.doFinal(TEXT));
		// doFinal returns the MAC to its initialized state.
		assertArrayEquals(expected, platform.doFinal(TEXT));
	}

	@Test(expected = NoSuchAlgorithmException.class)
	public void algorithmNobodyHas() throws Exception {
		MessageDigest.getInstance("NoSuchDigest-1");
	}

	static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			// Masking gives an int from 0 to 255, so a byte of -1 prints as "ff" rather than a
			// sign-extended "ffffffff".
			text.append(String.format("%02x", b & 0xFF));
		}
		return text.toString();
	}
}
