/*
 * Presents the SSL socket as an InputStream: each read first makes sure the initial handshake is
 * done, then reads decrypted bytes through SSLSocketSupport, and closing the stream closes the
 * whole socket.
 */
package com.fenreren.support.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

/**
 * SSL Socket InputStream.
 */
class SSLSocketInputStream extends InputStream {

	/**
	 * Related Socket
	 */
	private final SSLSocketImpl	socket;

	public SSLSocketInputStream(SSLSocketImpl socket) {
		this.socket = socket;
	}

	/**
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int length) throws IOException {
		if (length > 0 && off >= 0 && off+length <= b.length) {
			// Passing false runs the initial handshake only once and never throws for
			// renegotiation.
			socket.doHandShake(false);
			int n = SSLSocketSupport.read(socket, b, off, length);
			if (n > 0) {

				return n;
			} else {
				// A zero or -1 result means end of stream, unless the socket was closed meanwhile.
				if (socket.isClosed()) {
					throw new SocketException("Socket closed");
				} else {
					return -1;
				}
			}
		} else {
			if (length==0) {
				return 0;
			} else {
				throw new ArrayIndexOutOfBoundsException();

			}
		}

	}

	/**
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		byte temp[] = new byte[1];
		int n = read(temp, 0, 1);

		if (n <= 0) {
			return -1;
		}

		// Masking maps the signed byte to 0..255, so byte -1 returns 255, not end of stream.
		return (temp[0] & 0xff);
	}

	/**
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {

		if (socket.isClosed()) {
			throw new IOException("Stream closed.");
		} else if (!socket.isCreated()) {
			// No native SSL socket exists yet, so no data can be waiting.
			return 0;
		} else {
			return SSLSocketSupport.available(socket);
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

}
