package com.fenreren.support.security;

import java.security.Key;

/**
 * Native implementation {@link Key} interface.
 */
public abstract class NativeKey implements Key {
    private static final long serialVersionUID = 1L;

    /**
     * Identifier handed to the native calls of subclasses; this class never interprets it.
     */
    protected final int nativeId;

    /**
     * The name is stored as given; getAlgorithm returns it unchanged.
     */
    private final String algorithm;

    /**
     * Instantiate a new instance of {@link NativeKey}
     *
     * @param nativeId
     *            an native algorithm identifier
     * @param algorithm
     *            the standard algorithm name for this key
     */
    public NativeKey(int nativeId, String algorithm) {
        this.nativeId = nativeId;
        this.algorithm = algorithm;
    }

    /**
     * Returns the native identifier of this algorithm.
     *
     * @return the native identifier of this algorithm.
     */
    public int getNativeId() {
        return this.nativeId;
    }

    @Override
    public String getAlgorithm() {
        return this.algorithm;
    }

}
