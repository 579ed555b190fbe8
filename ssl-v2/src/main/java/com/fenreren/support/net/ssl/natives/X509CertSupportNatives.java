/*
 * Declares the native certificate parse over a byte range, with a retry flag.
 */
package com.fenreren.support.net.ssl.natives;

public class X509CertSupportNatives {
	
	public static native int parse(byte[] data, int offset, int length, boolean retry);
	
}
