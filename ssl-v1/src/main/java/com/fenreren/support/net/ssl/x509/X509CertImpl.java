package com.fenreren.support.net.ssl.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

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
	 * The same certificate as parsed by the JDK, which answers the X509Certificate queries.
	 */
	private final X509Certificate parsed;

	/**
	 * Create an X509 certificate from a certificate encoded data.
	 * 
	 * @param data
	 *            the certificate encoded data (cannot be <code>null</code>)
	 * @throws CertificateException
	 *             if the provided data is not a valid certificate
	 */
	public X509CertImpl(byte[] data) throws CertificateException {
		// The array is kept by reference and is set before parse(this), which is handed this
		// object.
		this.data = data;
		try {
			this.format = X509CertSupport.parse(this);
		} catch (IOException e) {
			throw new CertificateException("Unable to initialize", e);
		}
		// The JDK's own provider is named, since the platform's X.509 factory, first in the list,
		// would build this class again.
		try {
			// The JDK factory reads both DER and PEM input. Its CertificateException on bad data
			// propagates unwrapped; only a missing provider is wrapped.
			this.parsed = (X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
					.generateCertificate(new ByteArrayInputStream(data));
		} catch (NoSuchProviderException e) {
			throw new CertificateException(e);
		}
	}

	/**
	 * @return the certificate encoded data, as given to the constructor (not a copy)
	 */
	public byte[] getData() {
		// Unlike getEncoded, which is always DER, this gives the bytes in the form they were
		// given, PEM or DER.
		return this.data;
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
		// Returns 0 and copies nothing when the data does not fit. With 800 bytes of data, a
		// 1000-byte buf and offset 300, only 700 bytes remain. An offset past the end of buf also
		// returns 0.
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
		// This is the length of the data as given; for PEM input it differs from the length of
		// getEncoded.
		return this.data.length;
	}

	/**
	 * Enumerated list of the types of format supported by X509 certificates.
	 */
	public enum EncodedFormat {
		PEM, DER
	}

	/**
	 * The format comes from X509CertSupport.parse, not from the JDK's parse.
	 */
	public EncodedFormat getEncodingFormat() {
		return this.format;
	}

	// The X509Certificate queries, answered by the JDK's parse of the same data; getEncoded gives
	// the DER form whichever form the data has.

	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		this.parsed.checkValidity();
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		this.parsed.checkValidity(date);
	}

	@Override
	public int getVersion() {
		return this.parsed.getVersion();
	}

	@Override
	public BigInteger getSerialNumber() {
		return this.parsed.getSerialNumber();
	}

	@Override
	public Principal getIssuerDN() {
		return this.parsed.getIssuerDN();
	}

	@Override
	public Principal getSubjectDN() {
		return this.parsed.getSubjectDN();
	}

	@Override
	public Date getNotBefore() {
		return this.parsed.getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return this.parsed.getNotAfter();
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return this.parsed.getTBSCertificate();
	}

	@Override
	public byte[] getSignature() {
		return this.parsed.getSignature();
	}

	@Override
	public String getSigAlgName() {
		return this.parsed.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return this.parsed.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return this.parsed.getSigAlgParams();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return this.parsed.getIssuerUniqueID();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return this.parsed.getSubjectUniqueID();
	}

	@Override
	public boolean[] getKeyUsage() {
		return this.parsed.getKeyUsage();
	}

	@Override
	public int getBasicConstraints() {
		return this.parsed.getBasicConstraints();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return this.parsed.hasUnsupportedCriticalExtension();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return this.parsed.getCriticalExtensionOIDs();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return this.parsed.getNonCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return this.parsed.getExtensionValue(oid);
	}

	/**
	 * Certificate.equals and hashCode use getEncoded, so a PEM and a DER instance of the same
	 * certificate are equal.
	 */
	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return this.parsed.getEncoded();
	}

	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		this.parsed.verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		this.parsed.verify(key, sigProvider);
	}

	@Override
	public String toString() {
		return this.parsed.toString();
	}

	@Override
	public PublicKey getPublicKey() {
		return this.parsed.getPublicKey();
	}
}
