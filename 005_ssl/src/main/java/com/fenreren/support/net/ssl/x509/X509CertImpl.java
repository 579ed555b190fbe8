package com.fenreren.support.net.ssl.x509;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * "java.security.cert.X509Certificate" implementation
 * 
 * @see java.security.cert.X509Certificate
 * 
 */
public class X509CertImpl extends X509Certificate {

	/**
	 * The certificate encoded data
	 */
	byte[] data;

	/**
	 * The certificate format
	 */
	EncodedFormat format;

	/**
	 * Create an X509 certificate from a certificate encoded data.
	 * 
	 * @param data
	 *            the certificate encoded data (cannot be <code>null</code>)
	 * @throws CertificateException
	 *             if the provided data is not a valid certificate
	 */
	public X509CertImpl(byte[] data) throws CertificateException {
		this.data = data;
		try {
			this.format = X509CertSupport.parse(this);
		} catch (IOException e) {
			throw new CertificateException("Unable to initialize", e);
		}
	}

	/**
	 * read the native certificate data and return the certificate data length.
	 * 
	 * @param buf
	 *            the buffer where to copy the certificate
	 * @param offset
	 *            the offset in the buffer where to write the certificate data
	 * 
	 * @return the number of data copied in the buffer
	 */
	public int readData(byte[] buf, int offset) {
		if (offset < 0) {
			throw new IndexOutOfBoundsException();
		}
		final int len = this.data.length;
		if (buf.length - offset < len) {
			return 0;
		} else {
			System.arraycopy(this.data, 0, buf, offset, len);
			return len;
		}
	}

	/**
	 * 
	 * @return the certificate encoded data length
	 */
	public int getDataLength() {
		return this.data.length;
	}

	/**
	 * Enumerated list of the types of format supported by X509 certificates.
	 */
	public enum EncodedFormat {
		PEM, DER
	}

	public EncodedFormat getEncodingFormat() {
		return this.format;
	}
}
