package com.fenreren.support.net.ssl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The context manager stores all the ssl contexts in use.
 *
 *
 */
public class SSLContextManager {
	/**
	 * Stores the managers. One manager per context. Always synchronize on this list before any operation.
	 */
	private static ArrayList<SSLContextManager> ctxManagers = new ArrayList<SSLContextManager>();

	/**
	 * The ssl context which wraps the state of the ssl protocol
	 */
	private SSLContext ctx;

	/**
	 * This holds the set of trusted certificates to be used for this context
	 */
	private KeyStore store;

	/**
	 * Builds trust managers from the store; it is re-initialised after every change to the store,
	 * so its managers always reflect the current set of certificates.
	 */
	private TrustManagerFactory tm;

	private static String X509 = "X509";

	/**
	 * Prefix for generated aliases; the alias number is the store size at insertion time, so an
	 * empty store gives the first certificate the alias "alias_0".
	 */
	private static String Dummy_Alias_Header = "alias_";

	/**
	 * Wraps the given {@link SSLContext} with an empty trust store and a trust manager factory.
	 *
	 * @param ctx
	 *            The {@link SSLContext} to be managed.
	 */
	private SSLContextManager(SSLContext ctx) throws Exception {
		this.store = KeyStore.getInstance(KeyStore
				.getDefaultType());

		// A KeyStore must be loaded before use; loading with a null stream creates an empty store
		// instead of reading one.
		this.store.load(null, null);

		this.tm = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());

		// The context is not initialised here; addCertificate and clearTrustStore both call init
		// on it with the trust managers built from this store.
		this.ctx = ctx;
	}

	/**
	 * Retrieves an {@link SSLContextManager} using the given {@code contextID} as index to the collection.
	 *
	 * @param contextID
	 *            The index of the {@link SSLContextManager} to be retrieved.
	 * @return the {@link SSLContextManager} associated to the given {@code contextID}
	 * @throws IndexOutOfBoundsException
	 */
	private static SSLContextManager getManager(int contextID) {
		SSLContextManager manager;
		// Reads must lock the same list as addContext and closeContext, because ArrayList is not
		// thread-safe.
		synchronized (ctxManagers) {
			// The ID is a list index; a negative ID or one never returned by addContext throws
			// IndexOutOfBoundsException, and a closed ID returns null.
			manager = ctxManagers.get(contextID);
		}

		return manager;
	}

	/**
	 * Retrieves a {@link SSLContext} using the given {@code contextID} as index to the collection.
	 *
	 * @param contextID
	 *            The index of the {@link SSLContext} to be retrieved.
	 * @return the {@link SSLContext} associated to the given {@code contextID}
	 * @throws IndexOutOfBoundsException
	 */
	public static SSLContext getContext(int contextID) throws IndexOutOfBoundsException {
		SSLContext ctx;
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);

		// A closed slot holds null, so getContext returns null for it instead of throwing.
		if (ctxManager != null)
			ctx = ctxManager.ctx;
		else
			ctx = null;

		return ctx;
	}

	/**
	 * Caches an {@link SSLContext} to be used as individual SSL context from the application.
	 *
	 * @param ctx
	 *            The {@link SSLContext} to be stored.
	 * @return The index in the collection where the {@link SSLContext} was stored.
	 * @throws NullPointerException if ctx is null
	 */
	public static int addContext(SSLContext ctx) throws Exception {
		// This initial value is never returned: a null context throws, and otherwise the value is
		// replaced by the list size.
		int contextID = -1;

		if (ctx != null) {
			synchronized (ctxManagers) {
				// Reading the size and appending run under one lock, so the returned ID is always
				// the index of the new entry even with concurrent callers.
				contextID = ctxManagers.size();
				ctxManagers.add(new SSLContextManager(ctx));
			}
		}
		else {
			throw new NullPointerException("Context is null");
		}

		return contextID;
	}

	/**
	 * Add a certificate to the trusted set of certificates using the given context
	 *
	 * @param contextID
	 *            The SSL Context unique identifier.
	 * @param cert
	 *            The certificate represented as a byte array.
	 * @param off
	 *            The certificate offset in the byte array
	 * @param len
	 *            The certificate length
	 * @throws java.security.cert.CertificateException
	 * @throws java.security.KeyStoreException
	 * @throws java.security.KeyManagementException
	 */
	public static void addTrustedCert(int contextID, byte[] cert, int off, int len) throws CertificateException,
			KeyStoreException,
			KeyManagementException {
		// A closed ID gives a null manager here, which makes the call below throw
		// NullPointerException.
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);
		// Only the bytes from off up to off + len are parsed as the certificate.
		InputStream in = new ByteArrayInputStream(cert, off, len);

		ctxManager.addCertificate(in);
	}

	/**
	 *
	 * Clears the store using the given context
	 *
	 * @param contextID
	 *            The SSL Context unique identifier.
	 *
	 * @throws java.security.KeyStoreException
	 * @throws java.security.KeyManagementException
	 */
	public static void clearTrustStore(int contextID) throws KeyStoreException, KeyManagementException {
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);

		ctxManager.clearTrustStore();
	}

	/**
	 * Releases the {@link SSLContext} stored at the given position; the slot is kept and set to null.
	 *
	 * @param contextID
	 *            The position in the collection of the {@link SSLContext} to be removed.
	 */
	public static void closeContext(int contextID) {
		synchronized (ctxManagers) {
			// The slot is set to null instead of removed so the IDs of later contexts keep their
			// indexes; IDs are never reused.
			ctxManagers.set(contextID, null);
		}
	}

	/**
	 * Adds a trusted certificate to the store and reinitializes the context with the updated trust managers.
	 *
	 * @param in
	 *            The input stream containing the certificate.
	 * @throws java.security.cert.CertificateException
	 * @throws java.security.KeyStoreException
	 * @throws java.security.KeyManagementException
	 */
	public void addCertificate(InputStream in) throws CertificateException, KeyStoreException, KeyManagementException {
		CertificateFactory cFactory = CertificateFactory.getInstance(SSLContextManager.X509);
		Certificate cert = cFactory.generateCertificate(in);

		StringBuffer dummyAlias = new StringBuffer();
		// With no deletions, sizes 0, 1, 2 give aliases alias_0, alias_1, alias_2. After
		// clearTrustStore the size is 0 again and numbering restarts at alias_0.
		dummyAlias.append(Dummy_Alias_Header).append(this.store.size());

		// Setting an entry under an alias that already exists replaces it.
		this.store.setCertificateEntry(dummyAlias.toString(), cert);
		// The factory does not track later store changes, so it must be re-initialised before the
		// context can see the new certificate.
		this.tm.init(this.store);

		// A null key manager means the context has no client certificate to present, and a null
		// SecureRandom lets the provider pick the default source.
		this.ctx.init(null, this.tm.getTrustManagers(), null);
	}

	/**
	 *
	 * Clears the store
	 *
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 */
	public void clearTrustStore() throws KeyStoreException, KeyManagementException {
		Enumeration<String> aliases = this.store.aliases();

		// Each alias is read from the enumeration first and deleted afterwards.
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			this.store.deleteEntry(alias);
		}

		// The factory and context are re-initialised with the empty store, so no certificate stays
		// trusted.
		this.tm.init(this.store);
		this.ctx.init(null, this.tm.getTrustManagers(), null);
	}
}
