package com.fenreren.support.net.ssl;

import com.fenreren.support.net.NetworkResources;
import com.fenreren.support.net.ssl.natives.SSLSocketSupportNatives;

import ej.bon.Immortals;
import ej.error.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * SSLSocket support class.
 * 
 */
public class SSLSocketSupport {

	/**
	 * Set only after the native initialization succeeds, so a failed attempt leaves it false and
	 * the next call tries again.
	 */
	private static boolean initialized = false;

	static {
		// Runs when the class loads; other classes may also call initialize, and the flag keeps
		// the native library from being initialized twice.
		initialize();
	}

	/**
	 * Initializes the library.
	 */
	public static void initialize() {
		if (!initialized) {
			final int result = SSLSocketSupportNatives.initialize();
			if (result < 0) {
				throw new RuntimeException("SSL initialization failed");
			}
		}
		initialized = true;
	}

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
	 * @return the SSLID
	 * 
	 * @throws IOException
	 *             if the underlying ssl socket could not be created
	 */
	public static int create(int contextid, int fd, boolean autoclose) throws SSLException {
		int ret = SSLSocketSupportNatives.create(contextid, fd, autoclose);
		if (ret == -1) {
			// On a first failure, run the garbage collector and recycle pooled contexts to free
			// native resources, then retry once; a second -1 throws.
			Runtime.getRuntime().gc();
			// try to recycle ssl contexts
			AbstractSSLContext.CONTEXTS_POOL.recycle();
			ret = SSLSocketSupportNatives.create(contextid, fd, autoclose);
			if (ret == -1) {
				throw new SSLException("Could not create the underlying SSL Socket");
			}
		}
		return ret;
	}

	/**
	 * Closes the underlying SSL socket object.
	 * 
	 * @param socket
	 *            the SSL socket
	 * @param autoclose
	 *            if autoclose is true, this ssl stack will call underlying file
	 *            descriptor close() method.
	 * 
	 * @throws SSLException
	 *             if an error occurred
	 * 
	 */
	public static void close(SSLSocketImpl socket, boolean autoclose) throws SSLException {
		int ret = -1;
		final int sslid = socket.getSSLID();
		final int fd = socket.getFD();

		// first try for immortal buffers
		ret = SSLSocketSupportNatives.close(sslid, fd, autoclose, false);
		// A result of -4 asks for another attempt, and each repeat passes retry as true.
		while (ret == -4) {
			// TBC: maybe when the socket was forcibly closed we want to exit here instead of forever
			ret = SSLSocketSupportNatives.close(sslid, fd, autoclose, true);
		}
		if (ret < 0) {
			throw new SSLException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}

	/**
	 * Processes initial handshake on SSL client mode.
	 * 
	 * @param socket
	 *            The SSLSocket
	 * 
	 * @throws SSLException
	 *             if the SSL handshake failed
	 */
	public static void initialClientHandShake(SSLSocketImpl socket) throws SSLException {
		int ret = -1;
		final int sslid = socket.getSSLID();
		final int fd = socket.getFD();
		// first try for immortal buffers
		ret = SSLSocketSupportNatives.initialClientHandShake(sslid, fd, false);
		// Retries on -4 only while the socket is open; if it closes, -4 remains and is thrown as a
		// handshake failure.
		while (ret == -4 && !socket.isClosed()) {
			ret = SSLSocketSupportNatives.initialClientHandShake(sslid, fd, true);
		}
		if (ret < 0) {
			throw new SSLHandshakeException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}

	/**
	 * Reads bytes from the underlying socket and this ssl stack performs
	 * decryption.
	 * 
	 * @param socket
	 *            the ssl socket.
	 * @param buf
	 *            the buffer where to put the read bytes
	 * @param offset
	 *            the begin offset in the buffer
	 * @param length
	 *            the length of data to read
	 * 
	 * @return the number of decrypted and readable bytes
	 * 
	 * @throws IOException
	 *             if an error occurred (included a SocketTimeout)
	 */
	public static int read(SSLSocketImpl socket, byte[] buf, int offset, int length) throws IOException {
		// Immortal arrays go straight to native code. Any other array is staged through a reserved
		// IO buffer, so one call reads at most that buffer's length: asking for 4096 bytes with a
		// 2048-byte buffer reads at most 2048.
		final boolean isImmortalData = Immortals.isImmortal(buf);
		final byte[] immortal;
		final int len;
		final int immortalOffset;
		if (isImmortalData) {
			// directly use parameters
			immortal = buf;
			len = length;
			immortalOffset = offset;
		} else {
			// and size it according used buffer size
			immortal = NetworkResources.reserveIOResource();
			len = Math.min(length, immortal.length);
			immortalOffset = 0;
		}
		try {
			final int sslid = socket.getSSLID();
			final int fd = socket.getFD();
			// first try for immortal buffers
			int ret = SSLSocketSupportNatives.read(sslid, fd, immortal, immortalOffset, len, false);
			while (ret == -4 && !socket.isClosed()) {
				ret = SSLSocketSupportNatives.read(sslid, fd, immortal, immortalOffset, len, true);
			}
			// Only a staged read needs its bytes copied back to the caller's array.
			if (ret > 0 && !isImmortalData) {
				System.arraycopy(immortal, immortalOffset, buf, offset, ret);
			}
			// A result of -1 is returned to the caller as it is, -3 becomes a
			// SocketTimeoutException, and any lower code becomes an IOException.
			if (ret < -1) {
				if (ret == -3) {
					throw new SocketTimeoutException();
				}
				throw new IOException(Message.at(SSLErrorMessages.getInstance(), ret));
			} else {
				return ret;
			}
		} finally {
			// The staging buffer is released even when the read throws.
			if (!isImmortalData) {
				NetworkResources.releaseIOResource(immortal);
			}
		}
	}

	/**
	 * Returns the number of bytes available.
	 * 
	 * @param socket
	 *            the ssl socket
	 * 
	 * @return the number of available bytes or 0 if non
	 */
	public static int available(SSLSocketImpl socket) throws IOException {
		int ret = SSLSocketSupportNatives.available(socket.getSSLID());
		if (ret < 0) {
			throw new IOException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
		return ret;
	}

	/**
	 * Writes bytes to underlying socket and this ssl stack performs encryption.
	 * 
	 * @param socket
	 *            the ssl socket
	 * @param buf
	 *            the bytes to write
	 * @param offset
	 *            the begin offset in the buffer
	 * @param length
	 *            the length of data to write
	 * 
	 * @return the number of bytes written
	 * 
	 * @throws IOException
	 *             if an error occurred
	 */
	public static int write(SSLSocketImpl socket, byte[] buf, int offset, int length) throws IOException {
		int writtenBytes = 0;
		int bufferOffset = 0;
		final boolean isImmortalData = Immortals.isImmortal(buf);
		final byte[] immortal;

		/*
		 * Get an IO resource buffer from the reserved pool
		 */
		if (isImmortalData) {
			// directly use parameters
			immortal = buf;
		} else {
			immortal = NetworkResources.reserveIOResource();
		}
		try {
			final int sslid = socket.getSSLID();
			final int fd = socket.getFD();

			// Writes in chunks until length bytes are done. With a 2048-byte staging buffer, 5000
			// bytes go as 2048, 2048 and 904 if each call writes all it is given. A length of 0
			// returns 0 without calling native code.
			for (int remaining = length - writtenBytes; remaining > 0; remaining = length - writtenBytes) {
				final int len = Math.min(remaining, immortal.length);
				if (!isImmortalData) {
					// The staging buffer is always filled from index 0 and offset tracks progress
					// in the caller's array. An immortal array is written in place at offset.
					System.arraycopy(buf, offset, immortal, bufferOffset, len);
				} else {
					bufferOffset = offset;
				}

				// first try for immortal buffers
				int ret = SSLSocketSupportNatives.write(sslid, fd, immortal, bufferOffset, len, false);
				while (ret == -4 && !socket.isClosed()) {
					ret = SSLSocketSupportNatives.write(sslid, fd, immortal, bufferOffset, len, true);
				}
				// Zero and negative results both throw, because a zero result would otherwise
				// repeat the loop with no progress.
				if (ret > 0) {
					writtenBytes += ret;
					offset += ret;
				} else {
					throw new IOException(Message.at(SSLErrorMessages.getInstance(), ret));
				}
			}
			return writtenBytes;
		} finally {
			if (!isImmortalData) {
				NetworkResources.releaseIOResource(immortal);
			}
		}
	}
}
