package com.fenreren.support.net.ssl.natives;

/**
 * X509CertSupport.parse maps the result of this method, accepting only 0 and 1 and rejecting
 * anything else.
 */
public class X509CertSupportNatives {
	/**
	 * Parse a binary certificate.
	 * 
	 * @param buf
	 *            the buffer containing the binary certificate to parse
	 * @param off
	 *            the certificate offset in the buffer
	 * @param len
	 *            the length of the certificate in the buffer
	 * 
	 * @return < 0 if parsing failed, 0 for a PEM certificate, 1 for a DER
	 *         certificate
	 */
	public static native int parse(byte[] buf, int off, int len);
}
