package com.fenreren.support.security;

import com.fenreren.support.security.cipher.NativeCipherSpi;
import com.fenreren.support.security.cipher.NativeRSACipherSpi;
import com.fenreren.support.security.cipher.PBES2CipherSpi;
import com.fenreren.support.security.cipher.PKCS12PBECipherSpi;
import com.fenreren.support.security.digest.NativeMessageDigestSpi;
import com.fenreren.support.security.keyfactory.NativeKeyFactorySpi;
import com.fenreren.support.security.mac.NativeMacSpi;
import com.fenreren.support.security.securerandom.NativeSecureRandomSpi;
import com.fenreren.support.security.signature.NativeSignatureSpi;
import com.bravetor.support.security.keypairgen.NativeKeyPairGeneratorSpi;
import com.bravetor.support.security.pbekey.PBEKeyFactory;
import com.bravetor.support.security.secretkey.NativeSecretKeyFactorySpi;

import ej.bon.ByteArray;
import ej.sni.SNI;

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
 * Native security provider implementation.
 */
public class NativeSecurityProvider implements SecurityProvider {
    /** The maximum size, in bytes, of a message digest algorithm name. */
    public static final int MESSAGE_DIGEST_ALGORITHM_NAME_SIZE = 16;

    /**
     * Gets a native cipher.
     *
     * @param transformation
     *            the transformation
     * @return the cipher SPI if the cipher is supported
     */
    private CipherSpi getNativeCipher(String transformation) {
        // One byte per character plus one for the terminating NUL the native side expects.
        final byte[] cString = new byte[transformation.length() + 1];
        SNI.toCString(transformation, cString);

        // get the expected array size to store the transformation description: see nativeGetTransformationDescription

        // NativeCipherSpi
        final int cipherDescriptionSize = NativeCipherSpi.CIPHER_DESCRIPTION_SIZE;

        // Native code writes three 4-byte ints: block size at offset 0, unit bytes at 4, mode at
        // 8. Size and offsets must match nativeGetTransformationDescription.
        final byte[] cipherDescription = new byte[cipherDescriptionSize];

        // get the cipher transformation
        int transformationId = NativeCipherSpi.nativeGetTransformationDescription(cString, cipherDescription);

        // -1 means native code does not support the name, and the buffer is then never read.
        if (transformationId != -1) {
            // read the data according to what have been wrote in nativeGetTransformationDescription

            // read blocksize
            final int blocksize = ByteArray.readInt(cipherDescription, 0);

            // read unit bytes
            final int unitBytes = ByteArray.readInt(cipherDescription, 4);

            // read mode description
            final int cipherMode = ByteArray.readInt(cipherDescription, 8);

            return new NativeCipherSpi(transformationId, blocksize, unitBytes, cipherMode);

        }
        return null;
    }

    /**
     * Gets a native RSA cipher.
     *
     * @param transformation
     *            the transformation
     * @return the cipher SPI if the cipher is supported
     */
    private CipherSpi getNativeRSACipher(String transformation) {
        final byte[] cString = new byte[transformation.length() + 1];
        SNI.toCString(transformation, cString);

        // NativeRSACipherSpi
        final int cipherDescriptionSize = NativeRSACipherSpi.CIPHER_DESCRIPTION_SIZE;

        // Two 4-byte ints: padding type at 0 and OAEP hash algorithm at 4. Both are read whatever
        // the padding.
        final byte[] cipherDescription = new byte[cipherDescriptionSize];

        // get the cipher transformation
        int transformationId = NativeRSACipherSpi.nativeGetTransformationDescription(cString, cipherDescription);

        if (transformationId != -1) {
            // read the data according to what have been wrote in nativeGetTransformationDescription

            // read padding type
            final int paddingType = ByteArray.readInt(cipherDescription, 0);

            // read OAEP hash algorithm type (optional)
            final int oaepHashAlgorithm = ByteArray.readInt(cipherDescription, 4);

            return new NativeRSACipherSpi(transformationId, paddingType, oaepHashAlgorithm);

        }
        return null;
    }

    /**
     * Gets a PKCS12 PBE cipher.
     *
     * @param transformation
     *            the transformation
     * @return the cipher SPI if the cipher is supported
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     */
    private CipherSpi getPKCS12PBECipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // get the message digest and the cipher transformation
        final String mdAlgorithm = PKCS12PBECipherSpi.getMdAlgorithm(transformation);
        // Both parts must be found in the name; otherwise null lets getCipherSpi go on to the next
        // kind.
        final String cipherTransformation = PKCS12PBECipherSpi.getCipherTransformation(transformation);

        if ((mdAlgorithm != null) && (cipherTransformation != null)) {

            // getMessageDigestSpi either builds a NativeMessageDigestSpi or returns null, so this
            // cast holds.
            final NativeMessageDigestSpi md = (NativeMessageDigestSpi) getMessageDigestSpi(mdAlgorithm);
            // The inner cipher is looked up only among plain native ciphers, never RSA or PBE
            // ones.
            final NativeCipherSpi cipher = (NativeCipherSpi) getNativeCipher(cipherTransformation);

            if ((md != null) && (cipher != null)) {
                return new PKCS12PBECipherSpi(md, cipher);
            }
        }
        return null;
    }

    /**
     * Gets a PBES2 cipher.
     *
     * @param transformation
     *            the transformation
     * @return the cipher SPI if the cipher is supported
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     */
    private CipherSpi getPBES2Cipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // get the KDF and the cipher transformation
        final String kdfAlgorithm = PBES2CipherSpi.getKdfAlgorithm(transformation);
        final String cipherTransformation = PBES2CipherSpi.getCipherTransformation(transformation);

        if ((kdfAlgorithm != null) && (cipherTransformation != null)) {

            // getSecretKeyFactorySpi throws for an unknown name instead of returning null, so that
            // exception leaves getCipherSpi directly.
            final NativeSecretKeyFactorySpi kdf = (NativeSecretKeyFactorySpi) getSecretKeyFactorySpi(kdfAlgorithm);
            final NativeCipherSpi cipher = (NativeCipherSpi) getNativeCipher(cipherTransformation);

            if ((kdf != null) && (cipher != null)) {
                return new PBES2CipherSpi(kdf, cipher);
            }
        }
        return null;
    }

    /**
     * Kinds are tried in a fixed order and the first match wins. Each step returns null to pass
     * the name on, and the exception comes only after all four decline.
     */
    @Override
    public CipherSpi getCipherSpi(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // try to get a native cipher
        CipherSpi cipherSpi = getNativeCipher(transformation);
        if (cipherSpi != null) {
            return cipherSpi;
        }

        // try to get a native RSA cipher
        cipherSpi = getNativeRSACipher(transformation);
        if (cipherSpi != null) {
            return cipherSpi;
        }

        // try to get a PKCS12 PBE cipher
        cipherSpi = getPKCS12PBECipher(transformation);
        if (cipherSpi != null) {
            return cipherSpi;
        }

        // try to get a PBES2 cipher
        cipherSpi = getPBES2Cipher(transformation);
        if (cipherSpi != null) {
            return cipherSpi;
        }

        // cipher not supported
        throw new NoSuchAlgorithmException("Cipher transformation + " + transformation + " not supported");
    }

    @Override
    public SignatureSpi getSignatureSpi(String algorithm) {
        final byte[] cAlgorithm = new byte[algorithm.length() + 1];
        SNI.toCString(algorithm, cAlgorithm);

        // get the associated hash algorithm name
        final byte[] cMessageDigestAlgorithmName = new byte[NativeSecurityProvider.MESSAGE_DIGEST_ALGORITHM_NAME_SIZE];

        final int nativeAlgorithmId = NativeSignatureSpi.nativeGetAlgorithmDescription(cAlgorithm,
                cMessageDigestAlgorithmName, cMessageDigestAlgorithmName.length);

        // Returns null rather than throwing for an unsupported signature.
        if (nativeAlgorithmId == -1) {
            return null;
        }

        // convert the hash algorithm name into a Java string
        final String messageDigestAlgorithmName = SNI.toJavaString(cMessageDigestAlgorithmName);

        return new NativeSignatureSpi(nativeAlgorithmId, messageDigestAlgorithmName);
    }

    @Override
    public MessageDigestSpi getMessageDigestSpi(String algorithm) {
        final byte[] cString = new byte[algorithm.length() + 1];
        SNI.toCString(algorithm, cString);

        // Native code writes the digest length here as one 4-byte int.
        final byte[] algorithmDescription = new byte[NativeMessageDigestSpi.ALGORITHM_DESCRIPTION_SIZE];

        final int nativeAlgorithmId = NativeMessageDigestSpi.nativeGetAlgorithmDescription(cString,
                algorithmDescription);

        if (nativeAlgorithmId == -1) {
            return null;
        }

        // read the digest size
        final int digestLength = ByteArray.readInt(algorithmDescription, 0);

        return new NativeMessageDigestSpi(nativeAlgorithmId, digestLength);
    }

    @Override
    public MacSpi getMacSpi(String algorithm) {
        final byte[] cString = new byte[algorithm.length() + 1];
        SNI.toCString(algorithm, cString);

        // Same layout as for digests: one 4-byte int holding the MAC length.
        final byte[] algorithmDescription = new byte[NativeMacSpi.ALGORITHM_DESCRIPTION_SIZE];

        final int nativeAlgorithmId = NativeMacSpi.nativeGetAlgorithmDescription(cString, algorithmDescription);

        if (nativeAlgorithmId == -1) {
            return null;
        }

        // read the mac size
        final int macLength = ByteArray.readInt(algorithmDescription, 0);

        return new NativeMacSpi(nativeAlgorithmId, macLength);
    }

    @Override
    public SecureRandomSpi getSecureRandomSpi() {
        return new NativeSecureRandomSpi();
    }

    @Override
    public KeyFactorySpi getKeyFactorySpi(String algorithm) {
        final byte[] cString = new byte[algorithm.length() + 1];
        SNI.toCString(algorithm, cString);

        final int nativeAlgorithmId = NativeKeyFactorySpi.nativeGetAlgorithmDescription(cString);
        // Returns null, while key pair generator lookup throws in the same case.
        if (nativeAlgorithmId == -1) {
            return null;
        }
        return new NativeKeyFactorySpi(nativeAlgorithmId, algorithm);
    }

    @Override
    public KeyPairGeneratorSpi getKeyPairGeneratorSpi(String algorithm) throws NoSuchAlgorithmException {
        final byte[] cString = new byte[algorithm.length() + 1];
        SNI.toCString(algorithm, cString);

        final int nativeAlgorithmId = NativeKeyPairGeneratorSpi.nativeGetAlgorithm(cString);

        // Unlike getKeyFactorySpi, an unknown name throws instead of returning null.
        if (nativeAlgorithmId == -1) {
            throw new NoSuchAlgorithmException(algorithm + " not found.");
        }
        return new NativeKeyPairGeneratorSpi(nativeAlgorithmId, algorithm);
    }

    @Override
    public SecretKeyFactorySpi getSecretKeyFactorySpi(String algorithm) throws NoSuchAlgorithmException {
        final byte[] cString = new byte[algorithm.length() + 1];
        SNI.toCString(algorithm, cString);

        final int nativeAlgorithmId = NativeSecretKeyFactorySpi.nativeGetAlgorithm(cString);

        // Native factories come first. PBEKeyFactory is used only for names the native side
        // rejects.
        if (nativeAlgorithmId != -1) {
            return new NativeSecretKeyFactorySpi(nativeAlgorithmId, algorithm);
        }

        if (PBEKeyFactory.isAlgorithmSupported(algorithm)) {
            return new PBEKeyFactory(algorithm);
        }

        throw new NoSuchAlgorithmException(algorithm + " not found.");
    }
}
