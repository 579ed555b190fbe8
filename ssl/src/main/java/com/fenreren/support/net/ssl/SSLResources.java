package com.fenreren.support.net.ssl;

import ej.bon.Immortals;

/**
 * Contains all the SSL resources used by the ejsslso library to
 * process certificates, keys or key passwords.
 */
public class SSLResources {

	/**
	 * Prefix of the system property names, for example "com.fenreren.ssl.embedded.max.cert.key.size".
	 */
	private static final String SSL_RESOURCES_PACKAGE_PREFIX = "com.fenreren.ssl.embedded.";

	/**
	 * Maximum certificate and maximum key lengths. Default = 2048.
	 */
	private static final int DEFAULT_MAX_CERT_AND_KEY_SIZE = 2048;

	/**
	 * Maximum key password length. Default = 80.
	 */
	private static final int DEFAULT_MAX_KEY_PASSWORD_SIZE = 80;

	/**
	 * Certificate buffer used to process certificates and keys.
     */
	public static byte[] CERT_BUFFER;
	
	/**
	 * Key password buffer.
	 */
	public static byte[] KEY_PASSWORD_BUFFER;

	static {
		// Both buffers are created once, in immortal memory, at class initialization. Setting the
		// properties after that has no effect.
		Immortals.run(new Runnable() {
			@Override
			public void run() {
				SSLResources.CERT_BUFFER = new byte[getMaxCertAndKeySize()];
				SSLResources.KEY_PASSWORD_BUFFER = new byte[getMaxKeyPasswordSize()];
			}
		});
	}

	/**
	 * Returns the maximum certificate and maximum key lengths.
	 *
	 * @return the maximum certificate and maximum key lengths.
	 */
	private static int getMaxCertAndKeySize() {
		String key = SSL_RESOURCES_PACKAGE_PREFIX + "max.cert.key.size";
		// Integer.getInteger returns the default when the property is missing or not an integer. A
		// negative value makes the allocation fail during class initialization.
		return Integer.getInteger(key, DEFAULT_MAX_CERT_AND_KEY_SIZE);
	}

	/**
	 *  Returns the maximum key password length.
	 *
	 * @return the maximum key password length.
	 */
	private static int getMaxKeyPasswordSize() {
		String key = SSL_RESOURCES_PACKAGE_PREFIX + "max.key.password.size";
		return Integer.getInteger(key, DEFAULT_MAX_KEY_PASSWORD_SIZE);
	}
}
