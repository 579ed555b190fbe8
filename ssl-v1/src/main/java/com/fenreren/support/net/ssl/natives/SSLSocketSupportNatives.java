package com.fenreren.support.net.ssl.natives;

/**
 * The subset of SSL API used by classes from the package
 * <code>javax.net.ssl</code>.
 * 
 */
public class SSLSocketSupportNatives {

	/**
	 * Initializes the library.
	 * 
	 * @return < 0 if failed
	 */
	public static native int initialize();

	/**
	 * Creates the underlying SSL socket object. This method must be called
	 * immediately after the underlying socket connect method has been called.
	 * 
	 * @param contextid
	 *            the SSLContext identifier
	 * @param fd
	 *            the socket file descriptor
	 * @param autoclose
	 *            true if autoclose is enabled. If autoclose is enabled, this
	 *            SSL stack calls the underlying FileDescriptor close() method.
	 * 
	 * @return the SSLID or -1 if the underlying ssl socket could not be created
	 */
	public static native int create(int contextid, int fd, boolean autoclose);

	/**
	 * Closes the underlying SSL socket object.
	 * 
	 * @param sslid
	 *            the ssl socket identifier
	 * @param fd
	 *            the file descriptor
	 * @param autoclose
	 *            if autoclose is true, this ssl stack will call underlying file
	 *            descriptor close() method.
	 * @param retry
	 *            it a retry operation is already performed
	 * 
	 * @return < 0 if an error occurred
	 */
	public static native int close(int sslid, int fd, boolean autoclose, boolean retry);

	/**
	 * Processes initial handshake on SSL client mode.
	 * 
	 * @param sslid
	 *            the ssl socket identifier
	 * @param fd
	 *            the file descriptor
	 * @param retry
	 *            it a retry operation is already performed
	 * 
	 * @return < 0 if an error occurred
	 */
	public static native int initialClientHandShake(int sslid, int fd, boolean retry);

	/**
	 * Reads bytes from the underlying socket and this ssl stack performs
	 * decryption.
	 * 
	 * @param sslid
	 *            the ssl socket identifier
	 * @param fd
	 *            the file descriptor
	 * @param buf
	 *            the buffer where to put the read bytes
	 * @param offset
	 *            the begin offset in the buffer
	 * @param length
	 *            the length of data to read
	 * @param retry
	 *            it a retry operation is already performed
	 * 
	 * @return negative integer if an error occurred; else the number of bytes
	 *         read from the present buffer and copied into the specified
	 *         buffer.
	 */
	public static native int read(int sslid, int fd, byte[] buf, int offset, int length, boolean retry);

	/**
	 * Returns the number of bytes available.
	 * 
	 * @param sslid
	 *            the ssl socket identifier
	 * 
	 * @return 0 or positive integer if no error occurred; negative integer on
	 *         error.
	 */
	public static native int available(int sslid);

	/**
	 * Writes bytes to underlying socket and this ssl stack performs encryption.
	 * 
	 * @param sslid
	 *            the ssl socket identifier
	 * @param fd
	 *            the file descriptor
	 * @param buf
	 *            the bytes to write
	 * @param offset
	 *            the begin offset in the buffer
	 * @param length
	 *            the length of data to write
	 * @param retry
	 *            it a retry operation is already performed
	 * 
	 * @return negative integer if an error occurred; else the number of bytes
	 *         written.
	 */
	public static native int write(int sslid, int fd, byte[] buf, int offset, int length, boolean retry);

}
