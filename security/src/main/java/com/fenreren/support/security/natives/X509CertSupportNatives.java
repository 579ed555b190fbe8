/*
 * Declares only static native entry points for X.509 certificate handling: parsing a certificate,
 * getting its key data and that key's close id, reading X.500 principal names, verifying a
 * signature and checking validity.
 */
package com.fenreren.support.security.natives;

import ej.sni.NativeException;

public class X509CertSupportNatives {

	public static native int parse(byte[] x509Cert, int offset, int size);
	public static native int getKeyData(byte[] x509Cert, int offset) throws NativeException;
	public static native int nativeGetCloseKeyId();
	public static native int getX500PrincipalData(byte[] x500Name, int offset, byte[] cName, int cOffset, boolean isCanonical) throws NativeException;
	public static native int verify(byte[] x509Cert, int publicKeyNativeOffset, int publicKeyLength) throws NativeException;
	public static native int checkValidity(byte[] x509Cert, int offset) throws NativeException;
}
