/*
 * Checks that the X.509 CertificateFactory reads the test certificate both as DER and as PEM, and
 * refuses bytes that are not a certificate.
 */
package com.fenreren.support.net.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

/**
 * Certificates through CertificateFactory X.509.
 */
public class X509FactoryTest {

	@Test
	public void readsDer() throws Exception {
		X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(TestKeys.read("test-cert.der")));
		// The subject must match the distinguished name the certificate was generated with.
		assertEquals(new X500Principal("CN=localhost, O=Test"), certificate.getSubjectX500Principal());
	}

	@Test
	public void readsPem() throws Exception {
		// The PEM file holds the same certificate, so it must equal the one that
		// TestKeys.certificate reads from DER.
		assertEquals(TestKeys.certificate(), CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(TestKeys.read("test-cert.pem"))));
	}

	@Test
	public void refusesBytesThatAreNotACertificate() throws Exception {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		assertThrows(CertificateException.class,
				() -> factory.generateCertificate(new ByteArrayInputStream("not a certificate".getBytes())));
	}
}
