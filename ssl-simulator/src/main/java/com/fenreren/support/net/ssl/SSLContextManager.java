package com.fenreren.support.net.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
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

	/**
	 * Holds the context's own private key and certificate chain, under {@link #KEY_ALIAS}, for the
	 * key manager factory.
	 */
	private KeyStore keyStore;

	/**
	 * Builds key managers from the key store, re-initialised after every change to the key material.
	 */
	private KeyManagerFactory km;

	/**
	 * The key managers the context is initialised with; null while there is no complete key material.
	 */
	private KeyManager[] keyManagers;

	/**
	 * The key material as the native calls bring it, one piece at a time: the private key, its
	 * certificate and the chain certificates that follow it.
	 */
	private PrivateKey privateKey;
	private Certificate certificate;
	private final ArrayList<Certificate> chain = new ArrayList<Certificate>();

	private static final String KEY_ALIAS = "key";

	/**
	 * Protects the key inside {@link #keyStore} only; the key's own password is used once, to decrypt
	 * it.
	 */
	private static final char[] KEY_STORE_PASSWORD = "key".toCharArray();

	/**
	 * Key factory algorithms tried, in turn, on a private key that does not name its algorithm.
	 */
	private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "DSA", "RSASSA-PSS", "EdDSA", "XDH" };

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

		// Initialised now because the key material may come first and re-initialise the context.
		this.tm.init(this.store);

		this.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		this.keyStore.load(null, null);
		this.km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

		// The context is not initialised here; addCertificate, clearTrustStore and the key material
		// setters all call init on it with the trust managers built from this store.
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

		this.initContext();
	}

	/**
	 *
	 * Clears the store
	 *
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 */
	public void clearTrustStore() throws KeyStoreException, KeyManagementException {
		// The aliases are copied first: the store's own enumeration is a live view that deleting
		// from would break.
		Enumeration<String> aliases = Collections.enumeration(Collections.list(this.store.aliases()));

		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			this.store.deleteEntry(alias);
		}

		// The factory and context are re-initialised with the empty store, so no certificate stays
		// trusted.
		this.tm.init(this.store);
		this.initContext();
	}

	/**
	 * Removes the key material of the given context, which then has no certificate to present.
	 *
	 * @param contextID
	 *            The SSL Context unique identifier.
	 * @throws GeneralSecurityException
	 *             if the context cannot be re-initialised
	 */
	public static void clearKeyStore(int contextID) throws GeneralSecurityException {
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);
		ctxManager.privateKey = null;
		ctxManager.certificate = null;
		ctxManager.chain.clear();
		ctxManager.updateKeyMaterial();
	}

	/**
	 * Sets the certificate of the given context's own key.
	 *
	 * @param contextID
	 *            The SSL Context unique identifier.
	 * @param cert
	 *            The certificate, PEM or DER, at {@code off} in the byte array
	 * @param off
	 *            The certificate offset in the byte array
	 * @param len
	 *            The certificate length
	 * @throws GeneralSecurityException
	 *             if the certificate cannot be parsed or the context re-initialised
	 */
	public static void setCertificate(int contextID, byte[] cert, int off, int len) throws GeneralSecurityException {
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);
		ctxManager.certificate = parseCertificate(cert, off, len);
		ctxManager.updateKeyMaterial();
	}

	/**
	 * Sets the private key of the given context.
	 *
	 * @param contextID
	 *            The SSL Context unique identifier.
	 * @param key
	 *            The PKCS#8 key, PEM or DER, encrypted or not, at {@code off} in the byte array
	 * @param off
	 *            The key offset in the byte array
	 * @param len
	 *            The key length
	 * @param password
	 *            The password that decrypts an encrypted key, or null
	 * @throws UnrecoverableKeyException
	 *             if the key is encrypted and the password null
	 * @throws GeneralSecurityException
	 *             if the key cannot be read or the context re-initialised
	 * @throws IOException
	 *             if the key is not DER or PEM
	 */
	public static void setPrivateKey(int contextID, byte[] key, int off, int len, char[] password)
			throws GeneralSecurityException, IOException {
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);
		ctxManager.privateKey = decodePrivateKey(key, off, len, password);
		ctxManager.updateKeyMaterial();
	}

	/**
	 * Empties the chain certificates of the given context, before they are added one by one.
	 *
	 * @param contextID
	 *            The SSL Context unique identifier.
	 * @throws GeneralSecurityException
	 *             if the context cannot be re-initialised
	 */
	public static void clearChain(int contextID) throws GeneralSecurityException {
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);
		ctxManager.chain.clear();
		ctxManager.updateKeyMaterial();
	}

	/**
	 * Appends a certificate to the chain that follows the given context's own certificate.
	 *
	 * @param contextID
	 *            The SSL Context unique identifier.
	 * @param cert
	 *            The certificate, PEM or DER, at {@code off} in the byte array
	 * @param off
	 *            The certificate offset in the byte array
	 * @param len
	 *            The certificate length
	 * @throws GeneralSecurityException
	 *             if the certificate cannot be parsed or the context re-initialised
	 */
	public static void addChainCertificate(int contextID, byte[] cert, int off, int len) throws GeneralSecurityException {
		SSLContextManager ctxManager = SSLContextManager.getManager(contextID);
		ctxManager.chain.add(parseCertificate(cert, off, len));
		ctxManager.updateKeyMaterial();
	}

	/**
	 * Rebuilds the key managers from the key material and re-initialises the context. The key entry
	 * exists only once both the private key and its certificate are set.
	 */
	private void updateKeyMaterial() throws GeneralSecurityException {
		if (this.privateKey != null && this.certificate != null) {
			Certificate[] certs = new Certificate[this.chain.size() + 1];
			certs[0] = this.certificate;
			for (int i = 0; i < this.chain.size(); i++) {
				certs[i + 1] = this.chain.get(i);
			}
			this.keyStore.setKeyEntry(KEY_ALIAS, this.privateKey, KEY_STORE_PASSWORD, certs);
			this.km.init(this.keyStore, KEY_STORE_PASSWORD);
			this.keyManagers = this.km.getKeyManagers();
		} else {
			if (this.keyStore.containsAlias(KEY_ALIAS)) {
				this.keyStore.deleteEntry(KEY_ALIAS);
			}
			this.keyManagers = null;
		}
		this.initContext();
	}

	/**
	 * Initialises the context with the current key and trust material. Null key managers mean the
	 * context has no certificate to present, and a null SecureRandom lets the provider pick the
	 * default source.
	 */
	private void initContext() throws KeyManagementException {
		this.ctx.init(this.keyManagers, this.tm.getTrustManagers(), null);
	}

	private static Certificate parseCertificate(byte[] cert, int off, int len) throws CertificateException {
		CertificateFactory cFactory = CertificateFactory.getInstance(SSLContextManager.X509);
		return cFactory.generateCertificate(new ByteArrayInputStream(cert, off, len));
	}

	/**
	 * Reads a PKCS#8 private key, decrypting it with the password when it is an encrypted one.
	 */
	private static PrivateKey decodePrivateKey(byte[] key, int off, int len, char[] password)
			throws GeneralSecurityException, IOException {
		byte[] der = Arrays.copyOfRange(key, off, off + len);
		String text = new String(der, StandardCharsets.ISO_8859_1);
		int begin = text.indexOf("-----BEGIN");
		if (begin >= 0) {
			// PEM: the base64 text between the header line and the footer line
			int start = text.indexOf('\n', begin);
			int end = text.indexOf("-----END", begin);
			if (start < 0 || end < start) {
				throw new IOException("Malformed PEM key");
			}
			der = Base64.getMimeDecoder().decode(text.substring(start + 1, end));
		}

		EncryptedPrivateKeyInfo encrypted;
		try {
			encrypted = new EncryptedPrivateKeyInfo(der);
		} catch (IOException e) {
			// Not an encrypted key: a plain PKCS#8 one, which does not name its algorithm here.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
			for (String algorithm : KEY_ALGORITHMS) {
				try {
					return KeyFactory.getInstance(algorithm).generatePrivate(spec);
				} catch (InvalidKeySpecException wrongAlgorithm) {
					// try the next one
				}
			}
			throw new InvalidKeySpecException("Unsupported private key");
		}
		if (password == null) {
			throw new UnrecoverableKeyException("Encrypted private key without password");
		}
		// PBES2 keys name their cipher in the parameters; older PBE schemes in the algorithm.
		AlgorithmParameters parameters = encrypted.getAlgParameters();
		String algorithm = encrypted.getAlgName();
		if (algorithm.equals("PBES2")) {
			algorithm = parameters.toString();
		}
		SecretKey pbeKey = SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password));
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, pbeKey, parameters);
		PKCS8EncodedKeySpec spec = encrypted.getKeySpec(cipher);
		return KeyFactory.getInstance(spec.getAlgorithm()).generatePrivate(spec);
	}
}
