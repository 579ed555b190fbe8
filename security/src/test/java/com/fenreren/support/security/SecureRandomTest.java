package com.fenreren.support.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.Test;

/**
 * The default secure random is the platform's.
 */
public class SecureRandomTest {

	@Test
	public void seededRandomGivesBytesAndSeeds() {
		SecureRandom random = new SecureRandom();
		assertEquals("Platform", random.getProvider().getName());
		assertEquals("Native", random.getAlgorithm());

		// On a SecureRandom, setSeed adds to the seed instead of replacing it, so the draws below
		// are still not fixed by these four bytes.
		random.setSeed(new byte[] { 1, 2, 3, 4 });
		byte[] first = new byte[32];
		byte[] second = new byte[32];
		random.nextBytes(first);
		random.nextBytes(second);
		// Two 32-byte draws are equal, or all zero, with negligible chance.
		assertFalse(Arrays.equals(first, second));
		assertFalse(Arrays.equals(new byte[32], first));

		// generateSeed returns exactly the number of bytes asked for.
		assertEquals(16, random.generateSeed(16).length);
	}
}
