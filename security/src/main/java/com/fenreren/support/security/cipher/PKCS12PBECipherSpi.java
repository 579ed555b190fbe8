/*
 * Maps PKCS#12 password-based scheme names, ignoring case, to the message digest and cipher
 * transformation that the scheme needs. The only scheme listed is PBEWithSHA1AndDESede. The
 * constructor passes the digest and cipher on to the base class.
 */
package com.fenreren.support.security.cipher;

import com.fenreren.support.security.digest.NativeMessageDigestSpi;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

/**
 * PKCS#12 Password-Based-Encryption Cipher implementation
 *
 */
public class PKCS12PBECipherSpi extends AbstractPKCS12PBECipherSpi {
	
	/**
	 * Keys are upper-cased scheme names; the single entry pairs SHA1-with-DESede with the "SHA-1"
	 * digest.
	 */
	private static final Map<String, String> mdAlgorithms;
	private static final Map<String, String> cipherTransformations;
	
	static {
		mdAlgorithms = new HashMap<String, String>();
		mdAlgorithms.put("PBEWithSHA1AndDESede".toUpperCase(), "SHA-1"); 
		
		cipherTransformations = new HashMap<String, String>();
		cipherTransformations.put("PBEWithSHA1AndDESede".toUpperCase(), "DESede/CBC/NoPadding"); 
	}
	
	public PKCS12PBECipherSpi(NativeMessageDigestSpi messageDigest, NativeCipherSpi cipher)
					throws NoSuchAlgorithmException, NoSuchPaddingException {
			super(messageDigest, cipher);
	}
	
	public static String getMdAlgorithm(String encryptionScheme) {
		// Example: "pbewithsha1anddesede" yields "SHA-1"; null or any other name yields null.
		return encryptionScheme != null ? mdAlgorithms.get(encryptionScheme.toUpperCase()) : null;
	}
	
	public static String getCipherTransformation(String encryptionScheme) {
		return encryptionScheme != null ? cipherTransformations.get(encryptionScheme.toUpperCase()) : null;
	}
}
