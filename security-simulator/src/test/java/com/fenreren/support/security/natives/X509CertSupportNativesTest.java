/*
 * Each test hands the two DER certificates to a native along with a 512-byte output buffer, then
 * trims the buffer to the returned length before comparing. The verify tests depend on getKeyData:
 * the key taken from ca must verify leaf, and leaf's own key must be refused.
 */
package com.fenreren.support.security.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ej.sni.NativeException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;

/**
 * The X.509 natives called as the engine calls them, on a certificate (leaf.der) issued by a
 * self-signed one (ca.der), both EC P-256 made with keytool. Expected values come from the JDK's
 * own parse.
 */
public class X509CertSupportNativesTest {

	/**
	 * Room given to every native output; the tests assume each key encoding and name fits in it.
	 */
	private static final int BUFFER_SIZE = 512;

	/**
	 * Instance fields, so JUnit reads the files again for each test, and a missing file fails the
	 * test at construction.
	 */
	private final byte[] leaf = read("leaf.der");

	private final byte[] ca = read("ca.der");

	@Test
	public void getKeyDataGivesThePublicKeyEncoding() throws Exception {
		byte[] keyData = new byte[BUFFER_SIZE];
		int length = X509CertSupportNatives.getKeyData(this.leaf, this.leaf.length, keyData, keyData.length);
		// Bytes past length stay zero and are dropped before comparing with the JDK's
		// SubjectPublicKeyInfo encoding.
		assertArrayEquals(jdk(this.leaf).getPublicKey().getEncoded(), Arrays.copyOf(keyData, length));
	}

	@Test
	public void verifyAcceptsTheIssuerKey() {
		byte[] issuerKey = keyData(this.ca);
		// Zero is the success result, since leaf was issued by ca.
		assertEquals(0, X509CertSupportNatives.verify(this.leaf, this.leaf.length, issuerKey, issuerKey.length));
	}

	@Test(expected = NativeException.class)
	public void verifyRefusesAnotherKey() {
		byte[] ownKey = keyData(this.leaf);
		// The leaf is not self-signed, so its own key cannot check its signature and verify must
		// throw.
		X509CertSupportNatives.verify(this.leaf, this.leaf.length, ownKey, ownKey.length);
	}

	@Test
	public void issuerName() throws Exception {
		assertArrayEquals(jdk(this.leaf).getIssuerX500Principal().getEncoded(), principal(this.leaf, true));
	}

	@Test
	public void subjectName() throws Exception {
		assertArrayEquals(jdk(this.leaf).getSubjectX500Principal().getEncoded(), principal(this.leaf, false));
	}

	@Test(expected = NativeException.class)
	public void keyDataOfBytesThatAreNotACertificate() {
		byte[] notACertificate = "not a certificate".getBytes();
		// Bytes that do not begin with a DER SEQUENCE must throw rather than return a length.
		X509CertSupportNatives.getKeyData(notACertificate, notACertificate.length, new byte[BUFFER_SIZE], BUFFER_SIZE);
	}

	@Test(expected = NativeException.class)
	public void nameOfBytesThatAreNotACertificate() {
		// A SEQUENCE that claims more bytes than there are.
		byte[] notACertificate = { 0x30, 0x7F, 0x02, 0x01, 0x00 };
		X509CertSupportNatives.getX500PrincipalData(notACertificate, notACertificate.length, new byte[BUFFER_SIZE],
				BUFFER_SIZE, true);
	}

	private static byte[] keyData(byte[] cert) {
		byte[] keyData = new byte[BUFFER_SIZE];
		int length = X509CertSupportNatives.getKeyData(cert, cert.length, keyData, keyData.length);
		return Arrays.copyOf(keyData, length);
	}

	/**
	 * The flag goes straight to the native: true asks for the issuer name, false for the subject.
	 */
	private static byte[] principal(byte[] cert, boolean issuer) {
		byte[] name = new byte[BUFFER_SIZE];
		int length = X509CertSupportNatives.getX500PrincipalData(cert, cert.length, name, name.length, issuer);
		return Arrays.copyOf(name, length);
	}

	private static X509Certificate jdk(byte[] cert) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
	}

	private static byte[] read(String name) {
		// The name resolves against this class's package; a null stream makes readAllBytes throw,
		// and that failure is rethrown with the file name.
		try (InputStream in = X509CertSupportNativesTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new IllegalStateException("Test certificate " + name + " missing", e);
		}
	}
}
