package com.fenreren.support.net.ssl;

import com.fenreren.support.net.ssl.x509.X509KeyManagerImpl;
import com.fenreren.support.net.ssl.x509.X509TrustManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The test key material, made once: keytool -genkeypair -keyalg EC -groupname secp256r1
 * -dname "CN=localhost, O=Test" -validity 36500 (a self-signed certificate, exported as
 * test-cert.der and, with -rfc, test-cert.pem); the key extracted with openssl pkcs12 and
 * encrypted with openssl pkcs8 -topk8 -v2 aes-128-cbc into test-key.p8 (PKCS#8 DER, password
 * {@link #PASSWORD}).
 */
final class TestKeys {

	/**
	 * Decrypts test-key.p8; the key manager of every context built here is given it.
	 */
	static final String PASSWORD = "secret";

	private TestKeys() {
	}

	static byte[] read(String name) throws IOException {
		try (InputStream in = TestKeys.class.getResourceAsStream(name)) {
			// Resolved in this class's package; a missing resource gives a null stream and so a
			// NullPointerException here.
			return in.readAllBytes();
		}
	}

	/**
	 * @return the test certificate, read by the platform's X.509 factory
	 */
	static Certificate certificate() throws Exception {
		try (InputStream in = TestKeys.class.getResourceAsStream("test-cert.der")) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/**
	 * @return an empty key store of the default type
	 */
	static KeyStore keyStore() throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null makes an empty store; an unloaded store throws KeyStoreException on
		// entry access.
		store.load(null, null);
		return store;
	}

	/**
	 * A context as an application builds it.
	 *
	 * @param withKey
	 *            whether it presents the test key and certificate
	 * @param trusting
	 *            whether it trusts the test certificate
	 */
	static SSLContext context(String protocol, boolean withKey, boolean trusting) throws Exception {
		KeyStore keys = keyStore();
		if (withKey) {
			// The same certificate is the key's chain and, below, the trusted entry, since it is
			// self-signed.
			keys.setKeyEntry("test", read("test-key.p8"), new Certificate[] { certificate() });
		}
		// Left empty when not trusting, so the peer's certificate is refused.
		KeyStore trusted = keyStore();
		if (trusting) {
			trusted.setCertificateEntry("test", certificate());
		}
		SSLContext context = SSLContext.getInstance(protocol);
		// A null SecureRandom lets the context use the default one; with an empty key store the
		// manager has no key to present.
		context.init(new KeyManager[] { new X509KeyManagerImpl(keys, PASSWORD.toCharArray()) },
				new TrustManager[] { new X509TrustManagerImpl(trusted) }, null);
		return context;
	}
}
