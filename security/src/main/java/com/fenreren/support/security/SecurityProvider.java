/*
 * Declares the hooks through which a security provider hands out JCA service objects. These cover
 * ciphers, signatures, digests, MACs, random generators, key factories, key-pair generators and
 * secret-key factories. Every getter except the random one selects its object by an algorithm name
 * string.
 */
package com.fenreren.support.security;

import java.security.KeyFactorySpi;
import java.security.KeyPairGeneratorSpi;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandomSpi;
import java.security.SignatureSpi;

import javax.crypto.CipherSpi;
import javax.crypto.MacSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactorySpi;

/**
 * <code>SecurityProvider</code> represents class that provide security services
 * Implementors must provide implementations for
 * <code>Cipher, Signature, MessageDigest, Mac, SecureRandom, KeyFactory...</code>
 */
public interface SecurityProvider {

	/**
	 * Declares both NoSuchAlgorithmException and NoSuchPaddingException, so an algorithm string
	 * may also carry a padding part.
	 */
	public CipherSpi getCipherSpi(String algo) throws NoSuchAlgorithmException,
			NoSuchPaddingException;

	public SignatureSpi getSignatureSpi(String algo);

	public MessageDigestSpi getMessageDigestSpi(String algo);

	public MacSpi getMacSpi(String algo);

	/**
	 * Takes no algorithm name, so the provider decides which random source it returns.
	 */
	public SecureRandomSpi getSecureRandomSpi();

	public KeyFactorySpi getKeyFactorySpi(String algo);

	public KeyPairGeneratorSpi getKeyPairGeneratorSpi(String algo)
			throws NoSuchAlgorithmException;

	public SecretKeyFactorySpi getSecretKeyFactorySpi(String algo)
	        throws NoSuchAlgorithmException;

}
