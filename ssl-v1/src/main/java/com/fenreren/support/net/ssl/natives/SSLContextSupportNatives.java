package com.fenreren.support.net.ssl.natives;

/**
 * SSLContext native support class.
 * 
 */
public class SSLContextSupportNatives {
	/**
	 * Create a SSL Client context with the given protocol version.
	 * 
	 * @return contextid the identifier of the new context or negative integer
	 *         for on error.
	 */
	public static native int createClientContext(int version);

	/**
	 * Closes the native SSL context.
	 * 
	 * @param contextid
	 *            the identifier of the Context
	 * @return 0 if ok else -1
	 */
	public static native int closeContext(int contextid);

	/**
	 * Adds a trusted certificate in the underlying SSL context.
	 * 
	 * @param contextid
	 * @param cert
	 * @param coff
	 * @param clen
	 * @param cformat
	 * 
	 * @return 0 if ok else -1
	 */
	public static native int addTrustedCert(int contextid, byte[] cert, int coff, int clen, int cformat);

	/**
	 * Clears certificates stored in the trust manager of the underlying SSL
	 * context.
	 * 
	 * @param contextid
	 * @return 0 if ok else -1
	 */
	public static native int clearTrustStore(int contextid);

}
