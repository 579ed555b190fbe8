package com.fenreren.support.security.digest;

import java.security.DigestException;
import java.security.MessageDigestSpi;

/**
 * Base {@link MessageDigestSpi} that keeps the length and reset bookkeeping and leaves the hashing
 * to its subclasses.
 * <p>
 * The engine methods are public so that the password-based ciphers, in another package, can hash
 * with a digest they were given.
 */
public abstract class AbstractMessageDigestSpi extends MessageDigestSpi {

	private final int digestLength;

	/**
	 * Number of bytes hashed since the last reset, or -1 once a digest has been completed: the
	 * reset then waits for the next use, so a digest that is not used again costs nothing more.
	 */
	private long bytesProcessed;

	/**
	 * Creates a new instance.
	 *
	 * @param digestLength
	 *            the length of the digest, in bytes
	 */
	protected AbstractMessageDigestSpi(int digestLength) {
		this.digestLength = digestLength;
	}

	@Override
	public int engineGetDigestLength() {
		return this.digestLength;
	}

	@Override
	public void engineUpdate(byte input) {
		engineUpdate(new byte[] { input }, 0, 1);
	}

	@Override
	public void engineUpdate(byte[] input, int offset, int len) {
		if (len == 0) {
			return;
		}
		// Written as offset > length - len so that offset + len cannot overflow int. A zero len
		// has already returned, so an empty update never starts the deferred reset.
		if ((offset < 0) || (len < 0) || (offset > (input.length - len))) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// The reset left pending by the last digest happens only now, when real data arrives.
		if (this.bytesProcessed < 0) {
			engineReset();
		}
		implUpdate(input, offset, len);
		this.bytesProcessed += len;
	}

	@Override
	public byte[] engineDigest() {
		byte[] digest = new byte[this.digestLength];
		try {
			engineDigest(digest, 0, digest.length);
		} catch (DigestException e) {
			// Cannot happen: the buffer has exactly the digest length.
			throw new IllegalStateException(e);
		}
		return digest;
	}

	@Override
	public int engineDigest(byte[] buf, int offset, int len) throws DigestException {
		if (len < this.digestLength) {
			throw new DigestException("Length must be at least " + this.digestLength + " for the digest");
		}
		if ((offset < 0) || (len < 0) || (offset > (buf.length - len))) {
			throw new DigestException("Buffer too short to store digest");
		}
		if (this.bytesProcessed < 0) {
			engineReset();
		}
		// Only digestLength bytes are written, whatever len was. For example, len 64 with a
		// 32-byte digest writes 32 bytes and returns 32.
		implDigest(buf, offset, this.digestLength);
		// Marks the digest as finished. The next update or digest resets before it runs.
		this.bytesProcessed = -1;
		return this.digestLength;
	}

	@Override
	public void engineReset() {
		// Nothing to do on a digest that has hashed nothing yet.
		if (this.bytesProcessed == 0) {
			return;
		}
		implReset();
		this.bytesProcessed = 0;
	}

	/**
	 * Hashes data.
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
	 * Completes the digest.
	 *
	 * @param out
	 *            the buffer receiving the digest
	 * @param ofs
	 *            the offset of the digest in the buffer
	 * @param len
	 *            the digest length
	 */
	abstract void implDigest(byte[] out, int ofs, int len);

	/**
	 * Starts a new digest.
	 */
	abstract void implReset();
}
