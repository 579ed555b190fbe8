package com.fenreren.support.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Creates the SSL server sockets of one context.
 */
public class SSLServerSocketFactoryImpl extends SSLServerSocketFactory {

	/**
	 * The context of the created server sockets
	 */
	private final AbstractSSLContext context;

	/**
	 * The context is stored as given, even null. Only the port-taking server socket constructors
	 * reject null, so createServerSocket() can return a socket with no context.
	 */
	SSLServerSocketFactoryImpl(AbstractSSLContext context) {
		this.context = context;
	}

	/**
	 * Creates an unbound SSL server socket.
	 */
	@Override
	public ServerSocket createServerSocket() throws IOException {
		return new SSLServerSocketImpl(this.context);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		// Each port overload binds at construction and throws SSLException if the context is null.
		return new SSLServerSocketImpl(this.context, port);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		return new SSLServerSocketImpl(this.context, port, backlog);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
		return new SSLServerSocketImpl(this.context, port, backlog, ifAddress);
	}

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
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
