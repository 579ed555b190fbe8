package com.fenreren.support.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Creates the SSL sockets of one context.
 */
public class SSLSocketFactoryImpl extends SSLSocketFactory {

	/**
	 * The context of the created sockets
	 */
	private final AbstractSSLContext context;

	/**
	 * The context is kept as given, null included, and each created socket receives the same
	 * reference.
	 */
	SSLSocketFactoryImpl(AbstractSSLContext context) {
		this.context = context;
	}

	/**
	 * Creates an SSL socket over an already connected socket.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// autoClose is handed to SSLSocketImpl. Under the SSLSocketFactory contract it decides
		// whether closing the SSL socket also closes s.
		return new SSLSocketImpl(this.context, s, host, port, autoClose);
	}

	/**
	 * Creates an unconnected SSL socket.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return new SSLSocketImpl(this.context);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return new SSLSocketImpl(this.context, host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return new SSLSocketImpl(this.context, host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return new SSLSocketImpl(this.context, host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return new SSLSocketImpl(this.context, address, port, localAddress, localPort);
	}

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		// Throws an unchecked exception, so code that lists the default suites through the
		// SSLSocketFactory API fails at run time here.
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public String[] getSupportedCipherSuites() {
		throw new UnsupportedOperationException();
	}
}
