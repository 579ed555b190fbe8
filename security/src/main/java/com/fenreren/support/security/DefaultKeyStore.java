/*
 * Keeps keys and certificates in memory, in a table from alias to either a private-key entry with
 * an optional certificate chain or a standalone certificate. The setters build each entry under a
 * lock on the table and then insert it. The getters read the table directly. Nothing is read from
 * or written to a stream, so entries last only as long as this object.
 */
package com.fenreren.support.security;

import com.fenreren.support.security.x509.X509KeyImpl;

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
import java.util.Map;

public class DefaultKeyStore extends KeyStoreSpi {
    // Static class for a KeyEntry
    private static class KeyEntry {
        /**
         * Holds either the caller's Key object or a key built from a copy of the bytes passed to
         * the byte-array setter.
         */
        Key privKey;
        /**
         * Both key setters store either null or a non-empty copy here, never an empty array, so
         * readers only test for null before using element 0.
         */
        Certificate[] chain;
    }

    // Entries by alias: either a KeyEntry or a Certificate
    private final Hashtable<String, Object> entries = new Hashtable<>();

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        Object entry = entries.get(alias);
        if (entry != null && entry instanceof KeyEntry) {
            // Any non-null password returns the key, even an empty one, because the password is
            // not compared with anything.
            if (password == null) {
                throw new UnrecoverableKeyException("Password must not be null");
            }
            return ((KeyEntry) entry).privKey;
        }
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Object entry = entries.get(alias);
        if (entry != null && entry instanceof KeyEntry) {
            if (((KeyEntry) entry).chain == null) {
                return null;
            }
            // Cloning the array means callers cannot reorder or replace the stored chain, but the
            // certificates inside it are shared objects.
            return ((KeyEntry) entry).chain.clone();
        }
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Object entry = entries.get(alias);
        if (entry != null) {
            if (entry instanceof Certificate) {
                return (Certificate) entry;
            } else {
                // Only KeyEntry and Certificate values are ever put in the table, so any entry
                // that is not a Certificate is a KeyEntry.
                if (((KeyEntry) entry).chain == null) {
                    return null;
                }
                // The chain is never empty, so element 0 exists and is returned as the entry's
                // certificate.
                return ((KeyEntry) entry).chain[0];
            }
        }
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {

        synchronized (entries) {
            KeyEntry entry = new KeyEntry();
            // The bytes are cloned before wrapping, so later changes to the caller's array do not
            // reach the store. A null key fails here, before the table is changed.
            entry.privKey = new X509KeyImpl(key.clone());
            if (chain != null && chain.length != 0) {
                entry.chain = chain.clone();
            } else {
                entry.chain = null;
            }
            // Replaces whatever the alias held before, whether a key entry or a certificate.
            entries.put(alias, entry);
        }
    }

    @Override 
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        synchronized (entries) {
            Object entry = entries.get(alias);
            // A key entry is never replaced by a certificate, but an existing certificate under
            // the same alias is replaced.
            if (entry != null && entry instanceof KeyEntry) {
                throw new KeyStoreException("Cannot overwrite own certificate");
            }
            entries.put(alias, cert);
        }
    }

    // Intentionnaly empty
    @Override 
    public void engineLoad(InputStream stream, char[] password) throws IOException,  NoSuchAlgorithmException, CertificateException { }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        synchronized (entries) {
            // Removing an alias that is not present leaves the table unchanged.
            entries.remove(alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        return entries.keys();
    }

    @Override 
    public boolean engineContainsAlias(String alias) {
        return entries.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return entries.size();
    }

    @Override 
    public boolean engineIsKeyEntry(String alias) {
        Object entry = entries.get(alias);
        if (entry != null && entry instanceof KeyEntry) {
            return true;
        }
        return false;
    }

    @Override 
    public boolean engineIsCertificateEntry(String alias) {
        Object entry = entries.get(alias);
        if (entry != null && entry instanceof Certificate) {
            return true;
        }
        return false;
    }

    /**
     * Not supported: the entries carry no date.
     */
    @Override
    public Date engineGetCreationDate(String alias) {
        throw new UnsupportedOperationException();
    }

    /**
     * The password is ignored, and the key is stored without being copied.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        synchronized (entries) {
            KeyEntry entry = new KeyEntry();
            // The key object is kept as given, as the byte[] variant keeps its bytes.
            entry.privKey = key;
            if (chain != null && chain.length != 0) {
                entry.chain = chain.clone();
            } else {
                entry.chain = null;
            }
            entries.put(alias, entry);
        }
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        // Hashtable's own methods lock on the same object, so holding this lock keeps setters and
        // deletes from changing the table during the loop.
        synchronized (entries) {
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                Object entry = e.getValue();
                Certificate candidate;
                if (entry instanceof Certificate) {
                    candidate = (Certificate) entry;
                } else {
                    Certificate[] chain = ((KeyEntry) entry).chain;
                    candidate = chain == null ? null : chain[0];
                }
                // A null cert throws here. When several aliases hold equal certificates, the first
                // one in hash order wins, so which alias comes back is not defined.
                if (cert.equals(candidate)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Not supported: the store lives in memory only.
     */
    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        throw new UnsupportedOperationException();
    }
}
