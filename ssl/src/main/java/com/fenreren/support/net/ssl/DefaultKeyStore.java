package com.fenreren.support.net.ssl;

import com.fenreren.support.net.ssl.x509.X509KeyImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This keystore implementation stores keys and certificates in memory.
 * Loading does nothing, all data is added through the set methods.
 * 
 * 
 */
public class DefaultKeyStore extends KeyStoreSpi {
	
	/**
	 * Private keys and their supporting certificate chains
	 */
	private static class KeyEntry {
		/**
		 * A key entry. Trusted certificate entries are stored in the map as bare Certificate
		 * objects, so every value in the map is either a KeyEntry or a Certificate.
		 */
		java.security.Key privKey;
		Certificate[] chain;
	}
	
	/**
	 * Entries in the keystore
	 */
    private final Hashtable<String, Object> entries;

    /**
     * Returns the key associated with the given alias.
     *
     * @param alias the alias name
     * @param password the password, must not be null
     *
     * @return the requested key, or null if the given alias does not exist
     * or does not identify a <i>key entry</i>.
     *
     * @exception NoSuchAlgorithmException if the algorithm for recovering the
     * key cannot be found
     * @exception UnrecoverableKeyException if the password is null.
     */
    @Override
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException,
	        UnrecoverableKeyException {

		// The null password is checked only after the alias resolves to a key entry. A missing
		// alias returns null even with a null password. Any non-null password is not checked
		// against anything.
		Object entry = entries.get(alias);
		if ((entry == null) || !(entry instanceof KeyEntry)) {
			return null;
        }
		if (password == null) {
			throw new UnrecoverableKeyException("Password must not be null");
		}
		return ((KeyEntry) entry).privKey;
	}

    /**
     * Returns the certificate chain associated with the given alias.
     *
     * @param alias the alias name
     *
     * @return the certificate chain (ordered with the user's certificate first
     * and the root certificate authority last), or null if the given alias
     * does not exist or does not contain a certificate chain
     */
    @Override
	public Certificate[] engineGetCertificateChain(String alias) {

		Object entry = entries.get(alias);
		if ((entry == null) || !(entry instanceof KeyEntry)) {
			return null;
        }
		if (((KeyEntry) entry).chain == null) {
            return null;
        }
		// The clone stops callers from replacing elements in the stored array, but the
		// certificates themselves are shared.
		return ((KeyEntry) entry).chain.clone();
	}

    /**
     * Returns the certificate associated with the given alias.
     *
     * <p>If the given alias name identifies an entry
     * created by a call to <code>setCertificateEntry</code>,
     * the trusted certificate contained in that entry is returned.
     *
     * <p>If the given alias name identifies an entry
     * created by a call to <code>setKeyEntry</code>,
     * the first element of the certificate chain of that entry is returned,
     * or null if that entry does not have a certificate chain.
     *
     * @param alias the alias name
     *
     * @return the certificate, or null if the given alias does not exist or
     * does not contain a certificate.
     */
     @Override
 	public Certificate engineGetCertificate(String alias) {
	
		Object entry = entries.get(alias);
		if (entry != null) {
			if (entry instanceof Certificate) {
			    return (Certificate) entry;
			} 
			else {
			    // The cast holds because the set methods only ever store KeyEntry or Certificate
			    // values.
			    if (((KeyEntry) entry).chain == null) {
					return null;
			    }
			    // Safe to index because engineSetKeyEntry stores null instead of an empty chain,
			    // so any stored chain has at least one element.
			    return ((KeyEntry) entry).chain[0];
			}
		} 
		else {
			return null;
		}
	}

    /**
     * Assigns the given encoded key to the given alias.
     *
     * <p>If the given alias already exists, the keystore information
     * associated with it is overridden by the given key (and possibly
     * certificate chain).
     *
     * @param alias the alias name
     * @param key the encoded key to be associated with the alias
     * @param chain the certificate chain for the corresponding public
     * key, may be null.
     *
     * @exception KeyStoreException if this operation fails
     */
    @Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
            throws KeyStoreException {
		
		// The Hashtable already synchronizes single calls. This lock makes the check-then-put in
		// engineSetCertificateEntry atomic with respect to the other writers. Readers do not take
		// it.
		synchronized (entries) {
			KeyEntry entry = new KeyEntry();
			// The key bytes are cloned, so later changes to the caller's array do not reach the
			// stored key. A null key throws NullPointerException.
			entry.privKey=new X509KeyImpl(key.clone());

			// An empty chain is normalised to null. For example, new Certificate[0] is stored as
			// null and engineGetCertificateChain then returns null.
			if (chain != null && chain.length != 0) {
			    entry.chain = chain.clone();
			} else {
                entry.chain = null;
            }
			// Replaces any previous entry under this alias, including a trusted certificate.
			entries.put(alias, entry);
		}
	}

    /**
     * Assigns the given key to the given alias, kept in its encoded form as
     * {@link #engineSetKeyEntry(String, byte[], Certificate[])} keeps it.
     *
     * @param alias the alias name
     * @param key the key, whose encoding the native layer reads
     * @param password not used: the password given to the key manager decrypts the key
     * @param chain the certificate chain for the corresponding public
     * key, may be null.
     *
     * @exception KeyStoreException if the key has no encoding
     */
    @Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
		byte[] encoded = key.getEncoded();
		if (encoded == null) {
			throw new KeyStoreException("Key has no encoding");
		}
		engineSetKeyEntry(alias, encoded, chain);
	}

    /**
     * Assigns the given certificate to the given alias.
     *
     * <p>If the given alias already exists, the keystore information
     * associated with it is overridden by the given certificate.
     *
     * @param alias the alias name
     * @param cert the certificate
     *
     * @exception KeyStoreException if the alias identifies a key entry.
     */
    @Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
            throws KeyStoreException {
	
		synchronized(entries) {
			Object entry = entries.get(alias);
			// A key entry cannot be replaced by a certificate; it must be deleted first. The
			// reverse replacement is allowed by engineSetKeyEntry. A null cert or alias throws
			// NullPointerException from Hashtable.
			if (entry != null && entry instanceof KeyEntry) {
			    throw new KeyStoreException ("Cannot overwrite own certificate");
			} else {
		            entries.put(alias, cert);
			}
		}
	}

    /**
     * Deletes the entry identified by the given alias from this keystore.
     *
     * @param alias the alias name
     *
     * @exception KeyStoreException if the entry cannot be removed.
     */
    @Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		synchronized(entries) {
			// Removing an unknown alias does nothing.
			entries.remove(alias);
		}
	}

    /**
     * Returns the alias of the first entry whose certificate (a trusted certificate, or the first
     * one of a key entry's chain) equals the given certificate.
     *
     * @param cert the certificate to match with.
     *
     * @return the alias name, or null if no entry matches.
     */
    @Override
	public String engineGetCertificateAlias(Certificate cert) {
		Enumeration<String> aliases = entries.keys();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Certificate entryCert = engineGetCertificate(alias);
			if (entryCert != null && entryCert.equals(cert)) {
				return alias;
			}
		}
		return null;
	}

    /**
     * Not supported: entries carry no creation date.
     */
    @Override
	public Date engineGetCreationDate(String alias) {
		throw new UnsupportedOperationException();
	}

    /**
     * Not supported: the store is kept in memory only.
     */
    @Override
	public void engineStore(OutputStream stream, char[] password)
	       throws IOException, NoSuchAlgorithmException, CertificateException {
		throw new UnsupportedOperationException();
	}

    /**
     * Lists all the alias names of this keystore.
     *
     * @return enumeration of the alias names
     */
    @Override
	public Enumeration<String> engineAliases() {
		return entries.keys();
	}

    /**
     * Checks if the given alias exists in this keystore.
     *
     * @param alias the alias name
     *
     * @return true if the alias exists, false otherwise
     */
    @Override
	public boolean engineContainsAlias(String alias) {
		return entries.containsKey(alias);
	}

    /**
     * Retrieves the number of entries in this keystore.
     *
     * @return the number of entries in this keystore
     */
    @Override
	public int engineSize() {
		// Counts key entries and trusted certificate entries together.
		return entries.size();
	}

    /**
     * Returns true if the entry identified by the given alias is a
     * <i>key entry</i>, and false otherwise.
     *
     * @return true if the entry identified by the given alias is a
     * <i>key entry</i>, false otherwise.
     */
    @Override
	public boolean engineIsKeyEntry(String alias) {
		Object entry = entries.get(alias);
		if ((entry != null) && (entry instanceof KeyEntry)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Returns true if the entry identified by the given alias is a
     * <i>trusted certificate entry</i>, and false otherwise.
     *
     * @return true if the entry identified by the given alias is a
     * <i>trusted certificate entry</i>, false otherwise.
     */
    @Override
	public boolean engineIsCertificateEntry(String alias) {
		Object entry = entries.get(alias);
		if ((entry != null) && (entry instanceof Certificate)) {
			return true;
		} else { 
			return false;
		}
	}

    /**
     * Does nothing: the stream and the password are ignored.
     *
     * @param stream the input stream from which the keystore data is loaded
     */
    @Override
	public void engineLoad(InputStream stream, char[] password)
	       throws IOException, NoSuchAlgorithmException, CertificateException {
		// Does nothing
	}

	/**
	 * Create a <code>DefaultKeyStore</code> keystore.
	 */
    public DefaultKeyStore() {
        entries = new Hashtable<String, Object> ();
    }

}
