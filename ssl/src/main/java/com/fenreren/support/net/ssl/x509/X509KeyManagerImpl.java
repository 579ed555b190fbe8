package com.fenreren.support.net.ssl.x509;

import com.fenreren.support.net.ssl.SSLContextSupport;

import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;

/**
 * The key material of a context: one private key and its certificate chain, taken from a
 * <code>KeyStore</code>.
 * 
 * @see javax.net.ssl.KeyManager
 * 
 */
public class X509KeyManagerImpl implements KeyManager {

	/**
	 * The private key, or <code>null</code> for none
	 */
	private final X509KeyImpl key;

	/**
	 * The certificate chain of the key, its own certificate first
	 */
	private final X509CertImpl[] chain;

	/**
	 * The password that decrypts the key
	 */
	private final String password;

	/**
	 * Generate a X509 key manager from the first key entry of the provided key store whose key is a
	 * <code>X509KeyImpl</code> and whose chain holds <code>X509CertImpl</code> instances.
	 * 
	 * @param ks
	 *            the key store, or <code>null</code> for no key material
	 * @param password
	 *            the password of the key: it decrypts an encrypted key, and is empty for a key that
	 *            is not encrypted
	 * @throws UnrecoverableKeyException
	 *             if a key cannot be read with the password
	 * @throws KeyStoreException
	 *             if the key store is not loaded
	 * @throws NoSuchAlgorithmException
	 *             if the key store cannot read a key
	 */
	public X509KeyManagerImpl(KeyStore ks, char[] password)
			throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
		// Both stay null when the store is null or holds no usable key entry; the manager then has
		// no key material.
		X509KeyImpl key = null;
		X509CertImpl[] chain = null;
		if (ks != null) {
			final Enumeration<String> e = ks.aliases();
			// Stops at the first matching entry, in the order the store's enumeration gives; later
			// entries are never read.
			while (key == null && e.hasMoreElements()) {
				String alias = e.nextElement();
				if (ks.isKeyEntry(alias)) {
					// Every key entry is read with the same password, so one entry it cannot
					// decrypt throws out of the constructor even if a later entry would match.
					Key entryKey = ks.getKey(alias, password);
					// Overwritten for each key entry examined; the loop ends once a key is found,
					// so the chain kept is that key's own.
					chain = getChain(ks.getCertificateChain(alias));
					if (entryKey instanceof X509KeyImpl && chain != null) {
						key = (X509KeyImpl) entryKey;
					}
				}
			}
		}
		this.key = key;
		// Drops the chain of a last, rejected entry, so key and chain are either both set or both
		// null.
		this.chain = key == null ? null : chain;
		// A null password stays null; otherwise the chars are copied into a String held as long as
		// the manager.
		this.password = password == null ? null : new String(password);
	}

	/**
	 * Put the key and its certificate chain in the SSL implementation key store, in place of what
	 * it held.
	 * 
	 * @param contextID
	 *            The identifier of the underlying native context.
	 * 
	 * @throws KeyManagementException
	 *             throw when the key or a certificate cannot be used by the underlying SSL
	 *             implementation
	 */
	public void initContextKeyStore(int contextID) throws KeyManagementException {
		// Clearing comes first, so it has already happened when useCredentials then throws.
		SSLContextSupport.clearKeyStore(contextID);
		SSLContextSupport.useCredentials(contextID, this.key, this.password, this.chain);
	}

	/**
	 * @return the chain as <code>X509CertImpl</code> instances, or <code>null</code> if it is empty
	 *         or holds other certificates
	 */
	private static X509CertImpl[] getChain(Certificate[] certs) {
		// A missing or empty chain makes its entry unusable.
		if (certs == null || certs.length == 0) {
			return null;
		}
		final X509CertImpl[] chain = new X509CertImpl[certs.length];
		for (int i = 0; i < certs.length; i++) {
			// One certificate of another class rejects the whole chain; no partial chain is
			// returned.
			if (!(certs[i] instanceof X509CertImpl)) {
				return null;
			}
			chain[i] = (X509CertImpl) certs[i];
		}
		return chain;
	}
}
