package com.fenreren.support.security;

import java.security.PrivateKey;
import java.util.Arrays;

import javax.security.auth.DestroyFailedException;

/**
 * Native implementation of a private key.
 */
public class NativePrivateKey extends NativeKey implements PrivateKey {
    private static final long serialVersionUID = 1L;

    /** Indicates if the key has been destroyed. */
    private boolean destroyed;

    /** Key in encoded format. */
    private byte[] encodedData;

    /** Indicates if the key has been encoded. */
    private boolean encoded;

    /**
     * Constructor
     *
     * @param nativeId
     *            id of the native algorithm.
     * @param alg
     *            the standard string name of the algorithm
     */
    public NativePrivateKey(int nativeId, String alg) {
        super(nativeId, alg);
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public byte[] getEncoded() {
        // The encoding is fetched from native code once and then cached. Later calls return that
        // same array, not a copy, until destroy wipes it.
        if (this.destroyed) {
            throw new IllegalStateException("Key is destroyed");
        }
        if (this.encoded) {
            return this.encodedData;
        }
        // Native code gives an upper bound, fills a buffer of that size and returns the bytes
        // used. For example, a bound of 1200 and a length of 1190 give a 1190-byte result.
        final int maxSize = nativeGetEncodedMaxSize(this.nativeId);
        final byte[] output = new byte[maxSize];
        final int length = nativeGetEncoded(this.nativeId, output, output.length);
        // A negative length throws NegativeArraySizeException here, and a length above maxSize
        // makes the copy below throw.
        this.encodedData = new byte[length];
        System.arraycopy(output, 0, this.encodedData, 0, length);
        // Set only after the copy succeeds, so a failed call leaves the key unencoded and the next
        // call asks native code again.
        this.encoded = true;

        return this.encodedData;
    }

    /**
     * Returns the output size of the corresponding cipher used to encode private keys.
     *
     * @return the output size of the corresponding cipher used to encode private keys
     */
    public int getOutputSize() {
        return nativeGetOutputSize(this.nativeId);
    }

    @Override
    public void destroy() throws DestroyFailedException {
        // Repeated calls have no further effect.
        if (!this.destroyed) {
            this.destroyed = true;
            // The cached encoding, which callers may still hold, is wiped; getEncoded refuses from
            // now on.
            if (this.encodedData != null) {
                Arrays.fill(this.encodedData, (byte) 0);
            }
            this.encoded = false;
            this.encodedData = null;
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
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
     * Returns the output size of the corresponding cipher used to encode private keys.
     *
     * @param key
     *            id of the key
     * @return the output size of the corresponding cipher used to encode private keys
     */
    private static native int nativeGetOutputSize(int key);
}
