package com.fenreren.support.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;

/**
 * Server socket implementation for SSL layer
 */
public class SSLServerSocketImpl extends SSLServerSocket {

	/** SSL context : contains context parameters (protocol, certifcates, ...) */
	private AbstractSSLContext context;
	/** Ssl socket mode : client or server */
	private boolean useServerMode = true;
	/** boolean to indicate whether mutual authentification is required */
	private boolean needClientAuth = false;

	/**
	 * Creates an unbound server socket; accept throws until it is bound.
	 */
	SSLServerSocketImpl(AbstractSSLContext context) throws IOException {
		this.context = context;
	}

	SSLServerSocketImpl(AbstractSSLContext context, int port)
			throws IOException {

		super(port);
		initContext(context);
	}

	SSLServerSocketImpl(AbstractSSLContext context, int port, int backlog)
			throws IOException {
		
		super(port, backlog);
		initContext(context);
	}

	SSLServerSocketImpl(AbstractSSLContext context, int port, int backlog,
			InetAddress ifAddress) throws IOException {

		super(port, backlog, ifAddress);
		initContext(context);
	}

	/**
	 * Rejecting null here means the port constructors never pass a null context on to accepted
	 * sockets.
	 */
	private void initContext(AbstractSSLContext context) throws SSLException {
		if (context == null) {
			throw new SSLException("No SSL authentification context");
		}
		this.context = context;
	}

	/**
	 * The mode and client-auth flags are copied into each socket at accept time, so later setter
	 * calls affect only later connections.
	 */
	@Override
	public Socket accept() throws IOException {
		if (isClosed()) {
			throw new SocketException("Socket is closed");
		}
		if (!isBound()) {
			throw new SocketException("Socket is not bound yet");
		}
		// create new SSLSocketImpl
		SSLSocketImpl s = new SSLSocketImpl(context, useServerMode, needClientAuth);
		// wait for an incoming connection
		implAccept(s);
		// Runs only after implAccept has attached the incoming connection to s.
		s.doneConnect();
		return s;
	}

	@Override
	public void setUseClientMode(boolean mode) {
		// Stored inverted: the default true makes accepted sockets act as servers unless
		// setUseClientMode(true) is called.
		useServerMode = !mode;
	}

	@Override
	public boolean getUseClientMode() {
		return !useServerMode;
	}

	@Override
	public void setNeedClientAuth(boolean need) {
		needClientAuth = need;
	}

	@Override
	public boolean getNeedClientAuth() {
		return needClientAuth;
	}

	// SSLServerSocket members the native layer does not expose

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public String[] getEnabledCipherSuites() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public void setEnabledCipherSuites(String[] suites) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public String[] getSupportedCipherSuites() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the context fixes the protocol.
	 */
	@Override
	public String[] getSupportedProtocols() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the context fixes the protocol.
	 */
	@Override
	public String[] getEnabledProtocols() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the context fixes the protocol.
	 */
	@Override
	public void setEnabledProtocols(String[] protocols) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: client authentication is needed or not asked for.
	 */
	@Override
	public void setWantClientAuth(boolean want) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: client authentication is needed or not asked for.
	 */
	@Override
	public boolean getWantClientAuth() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer decides on session creation.
	 */
	@Override
	public void setEnableSessionCreation(boolean flag) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer decides on session creation.
	 */
	@Override
	public boolean getEnableSessionCreation() {
		throw new UnsupportedOperationException();
	}
}
