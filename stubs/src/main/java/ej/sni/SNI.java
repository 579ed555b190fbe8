/*
 * Stand-in for the platform's SNI helpers: only the C-string conversions the code calls.
 */
package ej.sni;

/**
 * Converts between Java strings and zero-terminated C strings held in byte arrays.
 */
public class SNI {

	private SNI() {
	}

	/**
	 * Writes the bytes of a string followed by a zero byte at the start of an array.
	 *
	 * @param javaString
	 *            the string to convert
	 * @param cString
	 *            the array to write into
	 * @return the array
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the array is too short
	 */
	public static byte[] toCString(String javaString, byte[] cString) {
		byte[] bytes = javaString.getBytes();
		if (bytes.length + 1 > cString.length) {
			throw new ArrayIndexOutOfBoundsException("C string buffer too small");
		}
		System.arraycopy(bytes, 0, cString, 0, bytes.length);
		cString[bytes.length] = 0;
		return cString;
	}

	/**
	 * Reads a zero-terminated C string from the start of an array.
	 *
	 * @param cString
	 *            the array holding the C string
	 * @return the string, up to the first zero byte or the end of the array
	 */
	public static String toJavaString(byte[] cString) {
		int length = 0;
		while (length < cString.length && cString[length] != 0) {
			length++;
		}
		return new String(cString, 0, length);
	}
}
