package com.fenreren.support.security;

import java.security.PublicKey;

/**
 * Native implementation of a public key.
 */
public class NativePublicKey extends NativeKey implements PublicKey {
    private static final long serialVersionUID = 1L;

    /** Key in encoded format. */
    private byte[] encodedData;

    /** Indicates if the key is already encoded. */
    private boolean encoded;

    /**
     * Constructor.
     *
     * @param nativeId
     *            id of the native algorithm
     * @param alg
     *            standard string name of the algorithm
     */
    public NativePublicKey(int nativeId, String alg) {
        super(nativeId, alg);
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    /**
     * Returns the {@linkplain #encodedData}. Encode the key if needed.
     */
    @Override
    public byte[] getEncoded() {
        // The encoding is fetched once and cached. Callers share the returned array; it is not
        // copied.
        if (this.encoded) {
            return this.encodedData;
        }

        // Native code gives an upper bound, then returns the bytes actually used. For example, a
        // bound of 600 and a length of 294 give a 294-byte result.
        final int maxSize = nativeGetEncodedMaxSize(this.nativeId);
        final byte[] output = new byte[maxSize];
        final int length = nativeGetEncoded(this.nativeId, output, output.length);
        // A negative length throws here, and one above maxSize makes the copy throw.
        this.encodedData = new byte[length];
        System.arraycopy(output, 0, this.encodedData, 0, length);
        // Set last, so any failure above leaves the key unencoded and the next call retries.
        this.encoded = true;

        return this.encodedData;
    }

    /**
     * Returns the output size of the corresponding cipher used to encode public keys.
     *
     * @return the output size of the corresponding cipher used to encode public keys
     */
    public int getOutputSize() {
        return nativeGetOutputSize(this.nativeId);
    }

    /**
     * Returns the maximum size of the encoding format.
     *
     * @param key
     *            id of the key
     * @return the maximum size of the encoding format.
     */
    private static native int nativeGetEncodedMaxSize(int key);

    /**
     * Returns the key in encoded format.
     *
     * @param key
     *            id of the key
     * @param output
     *            output buffer
     * @param size
     *            size of the output buffer
     * @return the the length in byte of the encoded format.
     */
    private static native int nativeGetEncoded(int key, byte[] output, int size);

    /**
     * Returns the output size of the corresponding cipher used to encode public keys.
     *
     * @param key
     *            id of the key
     * @return the output size of the corresponding cipher used to encode public keys
     */
    private static native int nativeGetOutputSize(int key);
}
