package com.fenreren.support.security.securerandom;

import java.security.SecureRandomSpi;

/**
 * Native {@link SecureRandomSpi} implementation.
 */
public class NativeSecureRandomSpi extends SecureRandomSpi {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 until the first use: the native generator is opened lazily, because SecureRandom creates
	 * its SPI before any seed or bytes are asked for.
	 */
	private int nativeId = -1;

	@Override
	protected void engineSetSeed(byte[] seed) {
		nativeSetSeed(getNativeId(), seed, seed.length);
	}

	@Override
	protected void engineNextBytes(byte[] bytes) {
		nativeNextBytes(getNativeId(), bytes, bytes.length);
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		// A negative numBytes throws NegativeArraySizeException here, before any native call.
		byte[] seed = new byte[numBytes];
		nativeGenerateSeed(getNativeId(), seed, numBytes);
		return seed;
	}

	/**
	 * Synchronized so that two threads sharing this SPI open a single native generator.
	 */
	private synchronized int getNativeId() {
		if (this.nativeId == -1) {
			this.nativeId = nativeInit();
		}
		return this.nativeId;
	}

	/*
	 * Native calls
	 */

	private static native int nativeInit();

	private static native void nativeSetSeed(int id, byte[] seed, int seedLength);

	private static native void nativeNextBytes(int id, byte[] bytes, int numBytes);

	private static native void nativeGenerateSeed(int id, byte[] bytes, int numBytes);
}
