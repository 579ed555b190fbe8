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
 * Interface to native SSL Socket layer.
 */
public class SSLSocketSupport {

	private static boolean initialized;

	static {
		// A failed native init throws before initialized is set, so the next call retries.
		initialize();
	}

	public static void initialize() {
		if (!initialized) {
			int result = SSLSocketSupportNatives.initialize();
			if (result < 0) {
				throw new RuntimeException("SSL initialization failed");

			}
		}

		initialized = true;
	}

	/**
	 * Create a SSL Socket.
	 * 
	 * @param contextid
	 *            context id
	 * @param fd
	 *            file descriptor of associated socket
	 * @param autoclose
	 *            true if socket must be closed when calling close()
	 * @param isClientMode
	 *            Client or Server mode
	 * @param needClientAuth
	 *            the client must give his certificate.
	 * @return the native id of the socket
	 * @throws SSLException
	 */
	public static int create(final int contextid, int fd, boolean autoclose, boolean isClientMode, boolean needClientAuth)
			throws SSLException {
		int ret;
		boolean retry = false;

		// Create socket, calling again while the native layer asks for a restart (-4).
		do {
			// retry is false on the first call and true on each restart.
			ret = SSLSocketSupportNatives.create(contextid, fd, autoclose, isClientMode, needClientAuth, retry);
			retry = true;
		} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);

		if (ret == SSLErrorConstants.J_CREATE_SSL_ERROR) {
			throw new SSLException("Could not create the underlying SSL Socket");
		}

		return ret;
	}

	/**
	 * Close the socket.
	 * 
	 * @param socket
	 *            the socket
	 * @param autoclose
	 *            true when the underlying socket must be closed too
	 * @throws SSLException
	 *             somme problem occured
	 */
	public static void close(SSLSocketImpl socket, boolean autoclose) throws SSLException {

		int ret = -1;
		int sslid = socket.getSSLID();
		int fd = socket.getFD();
		boolean retry = false;

		do {
			// A -4 result repeats the native call with retry true; any other negative value
			// becomes an SSLException.
			ret = SSLSocketSupportNatives.close(sslid, fd, autoclose, retry);
			retry = true;
		} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);

		if (ret < 0) {

			throw new SSLException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}

	/**
	 * Free the native SSL resources of the socket.
	 * 
	 * @param socket
	 *            the socket
	 * @throws SSLException
	 *             somme problem occured
	 */
	public static void freeSSL(SSLSocketImpl socket) throws SSLException {

		int ret = -1;
		int sslid = socket.getSSLID();
		boolean retry = false;

		do {
			ret = SSLSocketSupportNatives.freeSSL(sslid, retry);
			retry = true;
		} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);

		if (ret < 0) {

			throw new SSLException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}

	/**
	 * Performs client mode handshake sequence.
	 * 
	 * @param socket
	 *            the socket
	 * @throws SSLException
	 *             the handshake failed
	 */
	public static void initialClientHandShake(SSLSocketImpl socket) throws SSLException {
		int ret = -1;
		boolean retry = false;

		int sslid = socket.getSSLID();
		int fd = socket.getFD();

		do {
			// Negative results other than -4 become an SSLHandshakeException; the native socket is
			// created here if it does not exist yet.
			ret = SSLSocketSupportNatives.initialClientHandShake(sslid, fd, retry);
			retry = true;
		} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);

		if (ret < 0) {
			throw new SSLHandshakeException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}

	/**
	 * Performs server mode handshake sequence.
	 * 
	 * @param socket
	 *            the socket
	 * @throws SSLException
	 *             the handshake failed
	 */

	public static void initialServerHandShake(SSLSocketImpl socket) throws SSLException {
		int ret = -1;
		boolean retry = false;

		int sslid = socket.getSSLID();
		int fd = socket.getFD();

		do {
			ret = SSLSocketSupportNatives.initialServerHandShake(sslid, fd, retry);
			retry = true;
		} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);

		if (ret < 0) {
			throw new SSLHandshakeException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}

	/**
	 * Read data from the socket
	 * 
	 * @param socket
	 *            socket to be used
	 * @param buf
	 *            store read data
	 * @param length
	 *            number of bytes to be read
	 * @param offset
	 *            offset in buffer where to write data
	 * @return number of bytes actually read
	 * @throws IOException
	 *             some problem occured.
	 */
	public static int read(SSLSocketImpl socket, byte[] buf, int offset, int length) throws IOException {
		byte[] immortal;
		int ret;

		// test if buf is immortal
		boolean isImmortalData = Immortals.isImmortal(buf);
		int len;
		int immortalOffset;

		// The native layer works on immortal arrays, so a heap buffer is read through a pooled
		// immortal buffer and copied back.
		if (isImmortalData) {
			// Immortal, we don't need to use an immortal bufferpool
			immortal = buf;
			len = length;
			immortalOffset = offset;

		} else {

			// reserve an immortal array.
			immortal = NetworkResources.reserveIOResource();
			// length can be greater than the immortal buffer size, so we
			// restrict the length.
			len = Math.min(length, immortal.length);
			immortalOffset = 0;
		}

		try {
			int sslid = socket.getSSLID();
			int fd = socket.getFD();
			boolean retry = false;

			do {
				ret = SSLSocketSupportNatives.read(sslid, fd, immortal, immortalOffset, len, retry);
				retry = true;
			} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);

			// Only the ret bytes read are copied; 0 and -1 pass through to the caller, and -1
			// means end of stream.
			if (ret > 0) {
				if (!isImmortalData) {
					System.arraycopy(immortal, immortalOffset, buf, offset, ret);
				}
			}
			if (ret < -1) {
				// -3: read timeout
				if (ret == SSLErrorConstants.J_SOCKET_TIMEOUT) {
					throw new SocketTimeoutException();
				}

				throw new IOException(Message.at(SSLErrorMessages.getInstance(), ret));
			}
		} finally {
			// The pooled buffer goes back to the pool even when the read throws.
			if (!isImmortalData) {
				NetworkResources.releaseIOResource(immortal);
			}
		}
		return ret;
	}

	/**
	 * Get the number of bytes that can be read synchronously on the socket.
	 * 
	 * @return the number of bytes, 0 if no bytes available without blocking.
	 * @throws IOException
	 *             some problem occured.
	 */
	public static int available(SSLSocketImpl socket) throws IOException {
		int ret = -1;
		boolean retry = false;

		do {
			ret = SSLSocketSupportNatives.available(socket.getSSLID(), retry);
			retry = true;
		} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);
		if (ret < 0) {
			throw new IOException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
		return ret;
	}

	/**
	 * Write data on the socket
	 * 
	 * @param socket
	 *            socket to be used.
	 * @param buf
	 *            data to send
	 * @param length
	 *            number of bytes to be written
	 * @param offset
	 *            offset in buffer where to access data
	 * @return number of bytes actually written
	 * @throws IOException
	 *             some problem occured.
	 */
	public static int write(SSLSocketImpl socket, byte[] buf, int offset, int length) throws IOException {
		byte[] immortal;
		int remaining;
		int ret;
		int writtenBytes = 0;
		boolean retry;
		int immortalOffset = 0;
		boolean isImmortalData = Immortals.isImmortal(buf);

		if (isImmortalData) {
			immortal = buf;
		} else
			immortal = NetworkResources.reserveIOResource();
		try {
			int sslid = socket.getSSLID();
			int fd = socket.getFD();

			// The method loops until every byte is written, each round sending at most one
			// buffer's worth. If the buffer holds 1024 bytes, writing 3000 takes at least 1024,
			// 1024 and 952.
			while ((remaining = length - writtenBytes) > 0) {
				int len = Math.min(remaining, immortal.length);

				if (!isImmortalData) {
					// Each chunk is copied to the start of the pooled buffer; an immortal buffer
					// is passed directly at the current offset.
					System.arraycopy(buf, offset, immortal, immortalOffset, len);
				} else {
					immortalOffset = offset;
				}

				retry = false;
				do {
					ret = SSLSocketSupportNatives.write(sslid, fd, immortal, immortalOffset, len, retry);
					retry = true;

				} while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT);

				// A partial write advances offset and the next round resends the rest; a result of
				// 0 or less throws, so the loop cannot spin.
				if (ret > 0) {
					writtenBytes += ret;
					offset += ret;
				} else {
					throw new IOException(Message.at(SSLErrorMessages.getInstance(), ret));
				}
			}
		} finally {
			if (!isImmortalData) {
				NetworkResources.releaseIOResource(immortal);
			}
		}

		return writtenBytes;

	}
}
