/*
 * Maps PBES2 scheme names, ignoring case, to the PBKDF2 key-derivation algorithm and the AES-CBC
 * cipher transformation that the scheme uses. The constructor passes the key factory and cipher on
 * to the base class. The two static lookups let callers resolve a scheme before building an
 * instance, and both return null for a null or unlisted scheme.
 */
package com.fenreren.support.security.cipher;

import com.bravetor.support.security.secretkey.NativeSecretKeyFactorySpi;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

/**
 * PBES2 implementation
 * 
 */
public class PBES2CipherSpi extends AbstractPBES2CipherSpi {
	
	/**
	 * Keys are scheme names stored in upper case, so lookups that upper-case their input ignore
	 * case; values are PBKDF2 algorithm names for the matching HMAC digest.
	 */
	private static final Map<String, String> kdfAlgorithms;
	private static final Map<String, String> cipherTransformations;
	
	static {
		kdfAlgorithms = new HashMap<String, String>();
		kdfAlgorithms.put("PBEWithHmacSHA1AndAES_128".toUpperCase(), "PBKDF2WithHmacSHA1"); 
		kdfAlgorithms.put("PBEWithHmacSHA224AndAES_128".toUpperCase(), "PBKDF2WithHmacSHA224"); 
		kdfAlgorithms.put("PBEWithHmacSHA256AndAES_128".toUpperCase(), "PBKDF2WithHmacSHA256"); 
		kdfAlgorithms.put("PBEWithHmacSHA384AndAES_128".toUpperCase(), "PBKDF2WithHmacSHA384"); 
		kdfAlgorithms.put("PBEWithHmacSHA512AndAES_128".toUpperCase(), "PBKDF2WithHmacSHA512");

		// Same keys as kdfAlgorithms; all five schemes map to one AES CBC transformation, so only
		// the digest differs between them.
		cipherTransformations = new HashMap<String, String>();
		cipherTransformations.put("PBEWithHmacSHA1AndAES_128".toUpperCase(), "AES/CBC/NoPadding"); 
		cipherTransformations.put("PBEWithHmacSHA224AndAES_128".toUpperCase(), "AES/CBC/NoPadding"); 
		cipherTransformations.put("PBEWithHmacSHA256AndAES_128".toUpperCase(), "AES/CBC/NoPadding"); 
		cipherTransformations.put("PBEWithHmacSHA384AndAES_128".toUpperCase(), "AES/CBC/NoPadding"); 
		cipherTransformations.put("PBEWithHmacSHA512AndAES_128".toUpperCase(), "AES/CBC/NoPadding"); 
	}
	
	public PBES2CipherSpi(NativeSecretKeyFactorySpi secretKeyFactory, NativeCipherSpi cipher)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		super(secretKeyFactory, cipher);
	}
	
	public static String getKdfAlgorithm(String encryptionScheme) {
		// Example: "pbewithhmacsha256andaes_128" becomes the stored key and yields
		// "PBKDF2WithHmacSHA256"; "PBEWithHmacMD5AndAES_128" is not listed and yields null.
		return encryptionScheme != null ? kdfAlgorithms.get(encryptionScheme.toUpperCase()) : null;
	}
	
	public static String getCipherTransformation(String encryptionScheme) {
		return encryptionScheme != null ? cipherTransformations.get(encryptionScheme.toUpperCase()) : null;
	}
}
