package com.fenreren.support.net.ssl;

import ej.bon.Immortals;

/****
 * Definition of the useful resources for the SSL.
 */
public class SSLResources {

	/****
	 * Prefix to set the default property for the SSL embedded resources definitions
	 */
	private final static String SSL_RESOURCES_PACKAGE_PREFIX = "com.fenreren.ssl.embedded.";

	/***
	 * Default size for the certificate data buffer
	 * You can override it with <code>com.fenreren.ssl.embedded.max.cert.data.size</code> in the configuration file of your application
	 */
	private final static int DEFAULT_MAX_CERT_DATA_SIZE = 2048;

	/**
	 * Common buffer to handle a certificate data
	 */
	public static byte[] CERT_BUFFER = null;

	static {
		// Allocates the buffer in immortal memory
		Immortals.run(new Runnable() {
			@Override
			public void run() {
				// Allocated inside Immortals.run, so the buffer lives in immortal memory. Its
				// fixed length bounds the encoded size of any certificate passed to
				// addTrustedCert.
				CERT_BUFFER = new byte[SSLResources.getMaxCertDataSize()];
			}
		});
	}

	/****
	 * @return the maximum size of a certificate DER buffer, set with <code>com.fenreren.ssl.embedded.max.cert.data.size</code> in your configuration file.
	 */
	private static int getMaxCertDataSize(){
		// Integer.getInteger falls back to 2048 when the property is absent or not a valid
		// integer.
		return Integer.getInteger(SSL_RESOURCES_PACKAGE_PREFIX+"max.cert.data.size", DEFAULT_MAX_CERT_DATA_SIZE);
	}


}
