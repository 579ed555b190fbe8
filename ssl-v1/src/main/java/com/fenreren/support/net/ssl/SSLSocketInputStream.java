/*
 * Reads decrypted bytes from an SSLSocketImpl through SSLSocketSupport. The first read runs the
 * initial handshake if it has not happened yet, and closing the stream closes the whole socket.
 */
package com.fenreren.support.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

class SSLSocketInputStream extends InputStream {

	private SSLSocketImpl socket;

	public SSLSocketInputStream(SSLSocketImpl socket) {
		this.socket = socket;
	}

	@Override
	public int read(byte[] b, int off, int length) throws IOException {
		// A zero length returns 0 before the bounds are checked, so read(b, -1, 0) also gives 0.
		if (length <= 0 || off<0 || off+length>b.length) {
			if(length==0)
				return 0;
			throw new ArrayIndexOutOfBoundsException();
		}

		socket.doHandShake(false);

		int n = SSLSocketSupport.read(socket,b, off, length);
		
		if (n > 0) 
			return n;

		// A result of zero or less means end of stream, unless the socket was closed meanwhile.
		if(socket.isClosed())
			throw new SocketException("Socket closed");
		
		return -1;
	}

	@Override
	public int read() throws IOException {
		byte[] temp = new byte[1];
		int n = read(temp, 0, 1);

		if (n <= 0)
			return -1;

		// The mask keeps byte 0xFF as 255, so it is not taken for -1.
		return temp[0] & 0xFF;
	}

	@Override
	public int available() throws IOException {

		if (socket.isClosed())
			throw new IOException("Stream closed.");

		return SSLSocketSupport.available(socket);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	} 
}
