package com.fenreren.support.net.ssl.x509;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

/**
 * "java.security.cert.CertificateFactorySpi" service provider implementation
 * 
 * @see java.security.cert.CertificateFactorySpi
 * 
 */
public class X509Factory extends CertificateFactorySpi {

	/**
	 * Generate a certificate from the given input stream.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @see java.security.cert.CertificateFactory.generateCertificate()
	 * 
	 * @return the generated certificate
	 * 
	 * @throws CertificateException
	 *             if an unexpected error occurred.
	 */
	@Override
	public Certificate engineGenerateCertificate(InputStream inputStream) throws CertificateException {
		// A null stream gives CertificateException rather than NullPointerException.
		if (inputStream == null) {
			throw new CertificateException("Missing input stream");
		} else {
			// The stream is read in 1024-byte chunks until read returns no more bytes, and
			// everything read is taken as one certificate. For example, 2500 bytes take reads of
			// 1024, 1024 and 452.
			final byte[] data = new byte[1024];
			int len;
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
			try {
				len = inputStream.read(data);
				// An empty stream fails here and is wrapped like any other read error.
				if (len == -1) {
					throw new IOException("Empty input");
				}
				do {
					outputStream.write(data, 0, len);
				} while ((len = inputStream.read(data)) > 0);
				// A CertificateException from X509CertImpl is not an IOException, so it propagates
				// unwrapped.
				return new X509CertImpl(outputStream.toByteArray());
			} catch (IOException ioe) {
				throw new CertificateException("Could not parse certificate", ioe);
			}
		}
	}

	/**
	 * Not supported: certificates are read one at a time.
	 */
	@Override
	public Collection<? extends Certificate> engineGenerateCertificates(InputStream inputStream) throws CertificateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the platform has no CRLs.
	 */
	@Override
	public CRL engineGenerateCRL(InputStream inputStream) throws CRLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the platform has no CRLs.
	 */
	@Override
	public Collection<? extends CRL> engineGenerateCRLs(InputStream inputStream) throws CRLException {
		throw new UnsupportedOperationException();
	}
}
