/*
 * In-memory key store holding only trusted certificates, keyed by alias in a Hashtable. engineLoad
 * ignores its stream and password, so entries appear only through engineSetCertificateEntry and
 * leave through engineDeleteEntry. Hashtable rejects null aliases and certificates with a
 * NullPointerException.
 */
package com.fenreren.support.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Hashtable;

public class DefaultKeyStore extends KeyStoreSpi {

	private Hashtable<String, Certificate> entries = new Hashtable<String, Certificate>();
	
	@Override
	public Certificate engineGetCertificate(String alias) {
		return entries.get(alias);
	}

	/**
	 * Nothing is read, so loading leaves the store unchanged; an empty store stays empty.
	 */
	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
	}


	@SuppressWarnings("unchecked")
	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		synchronized (entries) {
			entries.put(alias, cert);
		}
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		synchronized (entries) {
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

	/**
	 * Only certificates are ever stored, so any alias present counts as a certificate entry.
	 */
	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return entries.get(alias) != null;
	}

}
