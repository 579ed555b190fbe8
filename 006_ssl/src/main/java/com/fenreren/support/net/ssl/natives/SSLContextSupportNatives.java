package com.fenreren.support.net.ssl.natives;

/**
 * Each method returns an int code and ends with a boolean flag; the certificate bytes given to
 * addTrustedCert are buffer[offset, offset+len).
 */
public class SSLContextSupportNatives {

	public static native int createClientContext(int contextId, boolean useVM);
	
	public static native int closeContext(int contextId, boolean usevm);

	public static native int addTrustedCert(int sslContextId, byte[] buffer, int offset, int len, int cert_type, boolean useVM);
	
	public static native int clearTrustStore(int sslContextId, boolean useVM);
	
}
