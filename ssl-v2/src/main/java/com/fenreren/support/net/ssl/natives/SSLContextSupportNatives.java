package com.fenreren.support.net.ssl.natives;

/**
 * Each method returns an int code and ends with a boolean flag; the certificate bytes given to
 * addTrustedCert are buffer[offset, offset+len).
 */
public class SSLContextSupportNatives {

	public static native int createClientContext(int protocol, boolean retry);
	
	public static native int closeContext(int contextId, boolean retry);

	public static native int addTrustedCert(int sslContextId, byte[] buffer, int offset, int len, int cert_type, boolean retry);
	
	public static native int clearTrustStore(int sslContextId, boolean retry);

	/**
	 * Creates a context for either side; the protocol is the ordinal of
	 * AbstractSSLContext.ProtocolVersion.
	 */
	public static native int createContext(int protocol, boolean useClientMode, boolean retry);

	public static native int clearKeyStore(int sslContextId, boolean retry);

	/**
	 * Answers the size of the buffer that takes the chain certificates, or an error code.
	 */
	public static native int initChainBuffer(int sslContextId, int nbChainCerts, int chainCertsTotalSize, boolean retry);

	public static native int setCertificate(int sslContextId, byte[] buffer, int offset, int len, int cert_type, boolean retry);

	/**
	 * The password is passwordBuffer[passwordOffset, passwordOffset+passwordLen); a length of 0
	 * means no password.
	 */
	public static native int setPrivateKey(int sslContextId, byte[] buffer, int offset, int len, byte[] passwordBuffer, int passwordOffset, int passwordLen, boolean retry);

	public static native int addChainCertificate(int sslContextId, byte[] buffer, int offset, int len, int cert_type, int chainBufferSize, boolean retry);
	
}
