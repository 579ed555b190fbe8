package com.fenreren.support.security.signature;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.KeyHelper;
import com.bravetor.security.util.DerOutputStream;
import com.bravetor.security.util.DerValue;
import com.bravetor.security.util.ObjectIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/**
 * Native algorithms.
 *
 */
@SuppressWarnings("nls")
public class NativeSignatureSpi {

	/**
	 * Compared against the algorithm-name suffix to decide whether the digest must be wrapped in
	 * DigestInfo.
	 */
	private static final String EC = "EC";
    private static final String RSA = "RSA";

    /**
     * The NONE variants sign a digest computed by the caller; the mapped names below tell the
     * caller which digest to compute.
     */
    private static final String NONE_WITH_ECDSA = "NoneWithECDSA";
    private static final String NONE_WITH_RSA = "NONEwithRSA";
    private static final String SHA256WITH_ECDSA = "SHA256withECDSA";
    private static final String SHA256WITH_RSA = "SHA256withRSA";

    private static final String SHA_256 = "SHA-256";

    private static List<Signature> signatures = new ArrayList<Signature>();

    /**
     *
     * @param algorithmBytes
     *            the signature algorithm name
     * @param digestAlgorithmName
     *            the buffer receiving the digest algorithm name
     * @param digestAlgorithmNameLength
     *            the size of the digest algorithm name buffer
     * @return index of Signature in the signatures list, or -1 if unsupported.
     */
    public static int nativeGetAlgorithmDescription(byte[] algorithmBytes, byte[] digestAlgorithmName,
            int digestAlgorithmNameLength) {
        try {
            // trim drops padding such as trailing spaces or NULs around the name in the fixed-size
            // buffer.
            String algorithm = (new String(algorithmBytes)).trim();
            Signature signature = null;

            // If the name buffer is shorter than "SHA-256" (7 bytes), the name is truncated.
            byte[] sha256Bytes = SHA_256.getBytes();
            if (SHA256WITH_RSA.equals(algorithm)) {
                signature = Signature.getInstance(NONE_WITH_RSA);
                // copy the name of the digest
                System.arraycopy(sha256Bytes, 0, digestAlgorithmName, 0, Math.min(sha256Bytes.length, digestAlgorithmNameLength));

            } else if (SHA256WITH_ECDSA.equals(algorithm)) {
                signature = Signature.getInstance(NONE_WITH_ECDSA);
                // copy the name of the digest
                System.arraycopy(sha256Bytes, 0, digestAlgorithmName, 0, Math.min(sha256Bytes.length, digestAlgorithmNameLength));
            } else {
                // not implemented
                return -1;
            }
            // flush digest algorithm name
            HIL.getInstance().flushContent(digestAlgorithmName);

            // add the Signature to the list
            signatures.add(signature);
            // Each call appends a new Signature, so its id is its list index. Unsupported names
            // add nothing and return -1.
            return signatures.size() - 1;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     *
     * @param nativeAlgorithmId
     *            the index of the Signature in the signatures list
     * @param signature
     *            the signature to verify
     * @param signatureLength
     *            the signature length
     * @param keyData
     *            the encoded public key
     * @param keyDataLength
     *            the encoded public key length
     * @param digest
     *            the digest of the signed data
     * @param digestLength
     *            the digest length
     * @return true if verification succeeds
     */
    public static boolean nativeVerify(int nativeAlgorithmId, byte[] signature, int signatureLength, byte[] keyData,
            int keyDataLength, byte[] digest, int digestLength) {

        try {

            // An invalid id throws inside this try, so verification returns false rather than
            // propagating.
            Signature sig = signatures.get(nativeAlgorithmId);

            PublicKey key = KeyHelper.decodePublicKey(keyData, keyDataLength);
           

            sig.initVerify(key);
            // NONEwithRSA signs raw bytes, so a PKCS#1 v1.5 DigestInfo with the SHA-256 OID has to
            // be built here. ECDSA takes the bare digest as it is.
            if (sig.getAlgorithm().endsWith(RSA)) {
                // as far we we used NONEwithRSA we do not directly give the
                // digest but a DER -encode digest
                ObjectIdentifier SHA256_oid = ObjectIdentifier
                        .newInternal(new int[] { 2, 16, 840, 1, 101, 3, 4, 2, 1 });
                digest = encodeDigest(SHA256_oid, digest);
            }
            // The whole digest array is used; digestLength is not applied.
            sig.update(digest, 0, digest.length);
            // Any exception, including a malformed signature or key, is reported as false, so
            // false cannot tell a bad signature apart from an error.
            return sig.verify(signature, 0, signatureLength);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * DER-encodes a digest as a DigestInfo sequence.
     *
     * @param oid
     *            the digest algorithm identifier
     * @param digest
     *            the digest
     * @return the DER-encoded DigestInfo
     * @throws IOException
     *             on encoding error
     */
    private static byte[] encodeDigest(ObjectIdentifier oid, byte[] digest) throws IOException {
        DerOutputStream out = new DerOutputStream();
        derEncode(out, oid);
        out.putOctetString(digest);
        // Produces SEQUENCE { AlgorithmIdentifier, OCTET STRING digest }, the DigestInfo layout.
        DerValue result = new DerValue(DerValue.tag_Sequence, out.toByteArray());
        return result.toByteArray();
    }

    /**
     * Writes the DER-encoded AlgorithmIdentifier of the given OID.
     *
     * @param out
     *            the stream receiving the bytes
     * @param algid
     *            the algorithm identifier
     * @throws IOException
     *             on encoding error
     */
    private static void derEncode(final OutputStream out, final ObjectIdentifier algid) throws IOException {
        DerOutputStream tmp = new DerOutputStream();

        // Mirrors try-with-resources: a close failure after an earlier error is added as
        // suppressed so the original error is kept.
        Throwable e = null;
        try {
            // Digest algorithmIdentifier
            DerOutputStream bytes = new DerOutputStream();
            bytes.putOID(algid);
            // The NULL parameters are part of the SHA-256 AlgorithmIdentifier encoding expected in
            // the DigestInfo.
            bytes.putNull();
            tmp.write(DerValue.tag_Sequence, bytes);
            out.write(tmp.toByteArray());
        } catch (Throwable throwable) {
            e = throwable;
            throw throwable;
        } finally {
            if (tmp != null) {
                if (e != null) {
                    try {
                        tmp.close();
                    } catch (Throwable throwable) {
                        e.addSuppressed(throwable);
                    }
                } else {
                    tmp.close();
                }
            }
        }
    }

    /**
     *
     * @param nativeAlgorithmId
     *            the index of the Signature in the signatures list
     * @param signature
     *            the buffer receiving the signature
     * @param signatureLength
     *            the signature buffer length
     * @param keyData
     *            the encoded private key
     * @param keyDataLength
     *            the encoded private key length
     * @param digest
     *            the digest of the data to sign
     * @param digestLength
     *            the digest length
     * @return the length of the computed signature, or 0 on failure
     */
    public static int nativeSign(int nativeAlgorithmId, byte[] signature, int signatureLength, byte[] keyData,
            int keyDataLength, byte[] digest, int digestLength) {
        try {

            // The Signature is shared per id and re-initialized with initSign on every call, so
            // concurrent use of the same id is not isolated.
            Signature sig = signatures.get(nativeAlgorithmId);

            PrivateKey key = KeyHelper.decodePrivateKey(keyData, keyDataLength);
            

            sig.initSign(key);

            if (sig.getAlgorithm().endsWith(RSA)) {
                // as far we we used NONEwithRSA we do not directly give the
                // digest but a DER -encoded digest
                ObjectIdentifier SHA256_oid = ObjectIdentifier
                        .newInternal(new int[] { 2, 16, 840, 1, 101, 3, 4, 2, 1 });
                digest = encodeDigest(SHA256_oid, digest);
            }
            // update data
            sig.update(digest, 0, digest.length);

            // compute signature
            byte[] bytes = sig.sign();

            // Just to copy into the array so that MEJ already has the signature.
            // Refresh content is not necessary
            System.arraycopy(bytes, 0, signature, 0, bytes.length);

            // flush results -- from MEJ to native
            HIL.getInstance().flushContent(signature);

            // A 0 return means failure, because every error path is caught and reduced to 0.
            return bytes.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
