/*
 * Encrypts and sends bytes through SSLSocketSupport.write, running the initial handshake first if
 * needed. Zero-length writes return without touching the socket.
 */
package com.fenreren.support.net.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

class SSLSocketOuputStream extends OutputStream {

	private SSLSocketImpl socket;

	public SSLSocketOuputStream(SSLSocketImpl socket) {
		this.socket = socket;
	}

	@Override
	public void write(byte[] b, int off, int length) throws IOException {

		if (length > 0 && off >= 0 && off+length <= b.length) {
			socket.doHandShake(false);
			try {
				SSLSocketSupport.write(socket, b, off, length);
			} catch (IOException e) {
				// An I/O failure is reported as a SocketException when the socket was closed
				// meanwhile.
				if(socket.isClosed())
					throw new SocketException("socket closed");
				throw e;
			}
		} else {
			if(length==0)
				return;
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	@Override
	public void write(int b) throws IOException {
		byte[] temp = new byte[1];
		temp[0] = (byte) b;
		write(temp, 0, 1);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
