package com.fenreren.support.security.cipher.padding;

import javax.crypto.ShortBufferException;

/**
 * PKCS#5 padding: n bytes of value n complete the last block, a full block when the data already
 * ends on a block boundary.
 */
public class PKCS5Padding implements Padding {

	private final int blockSize;

	/**
	 * Creates a new instance.
	 *
	 * @param blockSize
	 *            the block size of the cipher, at most 255
	 */
	public PKCS5Padding(int blockSize) {
		this.blockSize = blockSize;
	}

	@Override
	public int padLength(int dataLength) {
		// With blockSize 8, 13 bytes need 3 bytes of padding and 16 bytes need 8, a full block.
		return this.blockSize - (dataLength % this.blockSize);
	}

	@Override
	public void padWithLen(byte[] source, int offset, int dataLength) throws ShortBufferException {
		if (source == null) {
			return;
		}
		// dataLength is the padding length here, as padLength computed it.
		int end = offset + dataLength;
		// end < offset catches an int overflow of offset + dataLength.
		if (end > source.length || end < offset) {
			throw new ShortBufferException("Buffer too small to hold padding");
		}
		// The cast keeps the value because the block size is at most 255.
		byte value = (byte) dataLength;
		for (int i = offset; i < end; i++) {
			source[i] = value;
		}
	}

	@Override
	public int unpad(byte[] source, int offset, int dataLength) {
		// Empty input returns 0, not -1.
		if (source == null || dataLength == 0) {
			return 0;
		}
		int end = offset + dataLength;
		byte last = source[end - 1];
		int padValue = last & 0xFF;
		// A pad value of 0, or one above the block size, is refused.
		if (padValue < 1 || padValue > this.blockSize) {
			return -1;
		}
		int start = end - padValue;
		if (start < offset) {
			return -1;
		}
		for (int i = start; i < end; i++) {
			if (source[i] != last) {
				return -1;
			}
		}
		// The index where the padding starts, not a length.
		return start;
	}
}
