package com.fenreren.support.net.ssl;

import javax.net.ssl.SSLException;

/**
 * This class provides access to the <code>SSLContext</code> implementation for
 * SSLv3, instances of which can be obtained as with
 * <code>javax.net.ssl.SSLContext.getInstance(String protocol)</code> using
 * <code>javax.net.ssl.SSLContext.getInstance(String protocol)</code> specifying
 * the algorithm name as "SSLv3".
 * 
 */
public class SSLv3Context extends AbstractSSLContext {

	/**
	 * Instantiate the <code>SSLContext</code> implementation for SSLv3.
	 * 
	 * @throws SSLException
	 *             Case of a failure on <code>SSLContext</code> instantiation.
	 */
	public SSLv3Context() throws SSLException {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see AbstractSSLContext#getProtocol()
	 */
	@Override
	protected ProtocolVersion getProtocol() {
		// Fixes the protocol version that AbstractSSLContext uses for this context to SSLv3. The
		// constructor only delegates to the superclass.
		return ProtocolVersion.SSLv3;
	}
}
