package com.fenreren.support.security.mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * Base {@link MacSpi} that checks keys and resets and leaves the computation to its subclasses.
 */
public abstract class AbstractMacSpi extends MacSpi {

	private final int macLength;

	private boolean initialized;

	/**
	 * True after doFinal: the MAC must start again, which is deferred to the next use.
	 */
	private boolean resetNeeded;

	/**
	 * Creates a new instance.
	 *
	 * @param macLength
	 *            the length of the MAC, in bytes
	 */
	protected AbstractMacSpi(int macLength) {
		this.macLength = macLength;
	}

	@Override
	protected int engineGetMacLength() {
		return this.macLength;
	}

	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null) {
			throw new InvalidAlgorithmParameterException("No parameter expected");
		}
		// The null check runs before getFormat is called. "RAW" is compared ignoring case.
		if (key == null || !"RAW".equalsIgnoreCase(key.getFormat())) {
			throw new InvalidKeyException("Secret key with RAW bytes needed");
		}
		byte[] secretKey = key.getEncoded();
		if (secretKey == null) {
			throw new InvalidKeyException("RAW key bytes missing");
		}
		// Both flags change only after implInit succeeds.
		implInit(secretKey);
		this.initialized = true;
		// A fresh init starts from the beginning, which cancels any reset still pending from
		// doFinal.
		this.resetNeeded = false;
	}

	@Override
	protected void engineUpdate(byte input) {
		engineUpdate(new byte[] { input }, 0, 1);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len) {
		checkState();
		// Zero or negative lengths never reach the subclass.
		if (len > 0) {
			implUpdate(input, offset, len);
		}
	}

	@Override
	protected byte[] engineDoFinal() {
		checkState();
		byte[] mac = new byte[this.macLength];
		// The subclass always gets a buffer of exactly macLength bytes, at offset 0.
		implDoFinal(mac, 0, mac.length);
		// The MAC returns to its initialized state, as Mac.doFinal documents.
		this.resetNeeded = true;
		return mac;
	}

	@Override
	protected void engineReset() {
		// Before any init there is nothing to restart, so reset on an uninitialized MAC does not
		// throw.
		if (this.initialized) {
			implReset();
			this.resetNeeded = false;
		}
	}

	/**
	 * Throws before the first init, then carries out any reset deferred by doFinal.
	 */
	private void checkState() {
		if (!this.initialized) {
			throw new IllegalStateException("MAC not initialized");
		}
		if (this.resetNeeded) {
			engineReset();
		}
	}

	/**
	 * Starts a MAC with a key.
	 *
	 * @param secretKey
	 *            the key bytes
	 * @throws InvalidKeyException
	 *             if the key is refused
	 */
	abstract void implInit(byte[] secretKey) throws InvalidKeyException;

	/**
	 * Adds data.
	 *
	 * @param b
	 *            the buffer holding the data
	 * @param ofs
	 *            the offset of the data
	 * @param len
	 *            the length of the data
	 */
	abstract void implUpdate(byte[] b, int ofs, int len);

	/**
	 * Completes the MAC.
	 *
	 * @param out
	 *            the buffer receiving the MAC
	 * @param ofs
	 *            the offset of the MAC in the buffer
	 * @param len
	 *            the MAC length
	 */
	abstract void implDoFinal(byte[] out, int ofs, int len);

	/**
	 * Starts the MAC again with the same key.
	 */
	abstract void implReset();
}
