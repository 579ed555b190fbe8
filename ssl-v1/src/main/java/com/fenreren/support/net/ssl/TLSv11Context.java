package com.fenreren.support.net.ssl;

/**
 * This class provides access to the <code>SSLContext</code> implementation for
 * TLSv1.1, instances of which can be obtained as with
 * <code>javax.net.ssl.SSLContext.getInstance(String protocol)</code> using
 * <code>javax.net.ssl.SSLContext.getInstance(String protocol)</code> specifying
 * the algorithm name as "TLSv1.1".
 * 
 */
public class TLSv11Context extends AbstractSSLContext {

	/**
	 * Instantiate the <code>SSLContext</code> implementation for TLSv1.1.
	 * 
	 * @throws Exception
	 *             Case of a failure on <code>SSLContext</code> instantiation.
	 */
	public TLSv11Context() throws Exception {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see AbstractSSLContext#getProtocol()
	 */
	@Override
	protected ProtocolVersion getProtocol() {
		// Fixes the protocol version that AbstractSSLContext uses for this context to TLSV1_1. The
		// constructor only delegates to the superclass.
		return ProtocolVersion.TLSV1_1;
	}
}
