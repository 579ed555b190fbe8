package com.fenreren.support.net.ssl.x509;

import com.fenreren.support.net.ssl.SSLContextSupport;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.X509TrustManager;

/**
 * "javax.net.ssl.X509TrustManager" implementation.
 * 
 * @see javax.net.ssl.X509TrustManager
 * 
 */
public class X509TrustManagerImpl implements X509TrustManager {

	/**
	 * The trusted certificates
	 */
	private final ArrayList<X509CertImpl> trustedCerts;

	/**
	 * Generate a X509 trust manager from the provided key store. The provided
	 * <code>KeyStore</code> must contains <code>X509CertImpl</code> instances.
	 * 
	 * @param ks
	 *            the KeyStore or <code>null</code> for empty TrustStore
	 */
	public X509TrustManagerImpl(KeyStore ks) {
		// The certificates are copied out at construction; later changes to ks are not seen.
		this.trustedCerts = getTrustedCerts(ks);
	}

	/**
	 * Put the local trusted certificates in stored in the SSL implementation
	 * trust store.
	 * 
	 * @param contextID
	 *            The identifier of the underlying native context.
	 * 
	 * @throws KeyManagementException
	 *             throw when a provided certificate cannot be trusted into the
	 *             underlying SSL implementation
	 */
	public void initContextTrustStore(int contextID) throws KeyManagementException {
		// Clearing first makes the native store hold exactly this list, so repeated calls add no
		// duplicates. A failure midway leaves the earlier certificates added.
		SSLContextSupport.clearTrustStore(contextID);

		final int nbCerts = this.trustedCerts.size();
		// Starting at -1 with a pre-increment visits indices 0 to nbCerts-1.
		for (int i = -1; ++i < nbCerts;) {
			SSLContextSupport.addTrustedCert(contextID, this.trustedCerts.get(i));
		}
	}

	/**
	 * Not supported: the native layer checks the peer's certificates.
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer checks the peer's certificates.
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the trusted certificates
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Each call returns a new array, so callers cannot alter the list.
		return this.trustedCerts.toArray(new X509Certificate[this.trustedCerts.size()]);
	}

	/**
	 * Get the trusted certificate in the given <code>KeyStore</code>
	 * instance.
	 * 
	 * @param ks
	 *            the key store
	 * 
	 * @return the trusted certificates
	 */
	private ArrayList<X509CertImpl> getTrustedCerts(KeyStore ks) {
		final ArrayList<X509CertImpl> trustedCerts = new ArrayList<X509CertImpl>();
		if (ks != null) {
			try {
				final Enumeration<String> e = ks.aliases();
				while (e.hasMoreElements()) {
					String alias = e.nextElement();
					if (ks.isCertificateEntry(alias)) {
						Certificate cert = ks.getCertificate(alias);
						// Key entries, and certificates of other classes such as the JDK's own
						// X509Certificate, are skipped silently.
						if (cert instanceof X509CertImpl) {
							trustedCerts.add((X509CertImpl) cert);
						}
					}
				}
			} catch (KeyStoreException e) {
				// should not occur with a loaded KeyStore
			}
		}
		// A KeyStoreException, for example from an uninitialized KeyStore, ends the scan and keeps
		// what was gathered so far, possibly nothing.
		return trustedCerts;
	}
}
