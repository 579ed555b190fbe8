/*
 * Checks the key store of the default type, each test starting from a fresh empty store made by
 * TestKeys. Key entries must keep their key bytes and chain, certificate entries must be found
 * both by alias and by certificate, aliases must list both kinds, and deleting the only entry must
 * leave the store empty.
 */
package com.fenreren.support.net.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Entries of the KeyStore of the default type.
 */
public class DefaultKeyStoreTest {

	@Test
	public void keyEntry() throws Exception {
		KeyStore store = TestKeys.keyStore();
		byte[] key = TestKeys.read("test-key.p8");
		Certificate[] chain = { TestKeys.certificate() };
		store.setKeyEntry("server", key, chain);
		assertTrue(store.isKeyEntry("server"));
		// The file holds the key still encrypted, so this expects getEncoded to give back those
		// exact bytes: the store keeps the key as given and the password does not decrypt it here.
		assertArrayEquals(key, store.getKey("server", TestKeys.PASSWORD.toCharArray()).getEncoded());
		assertArrayEquals(chain, store.getCertificateChain("server"));
		// For a key entry, getCertificate gives the first certificate of its chain.
		assertEquals(chain[0], store.getCertificate("server"));
	}

	@Test
	public void certificateEntry() throws Exception {
		KeyStore store = TestKeys.keyStore();
		Certificate certificate = TestKeys.certificate();
		store.setCertificateEntry("trusted", certificate);
		assertTrue(store.isCertificateEntry("trusted"));
		assertEquals(certificate, store.getCertificate("trusted"));
		// The lookup also works backwards, from the certificate to the alias it was stored under.
		assertEquals("trusted", store.getCertificateAlias(certificate));
	}

	@Test
	public void aliases() throws Exception {
		KeyStore store = TestKeys.keyStore();
		store.setKeyEntry("server", TestKeys.read("test-key.p8"), new Certificate[] { TestKeys.certificate() });
		store.setCertificateEntry("trusted", TestKeys.certificate());
		// Aliases are compared as a set, so the order of the enumeration does not matter.
		Set<String> aliases = new HashSet<>(Collections.list(store.aliases()));
		assertEquals(new HashSet<>(Arrays.asList("server", "trusted")), aliases);
		// Key and certificate entries count together: one of each gives 2.
		assertEquals(2, store.size());
	}

	@Test
	public void delete() throws Exception {
		KeyStore store = TestKeys.keyStore();
		store.setCertificateEntry("trusted", TestKeys.certificate());
		store.deleteEntry("trusted");
		assertFalse(store.containsAlias("trusted"));
		assertEquals(0, store.size());
	}
}
