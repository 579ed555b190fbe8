/*
 * Stand-in for the platform's ByteArray helper: only readInt, big-endian as the native side writes.
 */
package ej.bon;

/**
 * Reads numbers from byte arrays.
 */
public class ByteArray {

	private ByteArray() {
	}

	/**
	 * Reads a big-endian int.
	 *
	 * @param bytes
	 *            the array
	 * @param offset
	 *            the index of the first byte
	 * @return the int
	 */
	public static int readInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
	}
}
