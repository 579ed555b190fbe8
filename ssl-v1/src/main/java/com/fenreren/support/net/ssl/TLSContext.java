package com.fenreren.support.net.ssl;

/**
 * This class provides access to the <code>SSLContext</code> implementation for
 * TLSv1/1.1/1/2, instances of which can be obtained as with
 * <code>javax.net.ssl.SSLContext.getInstance(String protocol)</code> using
 * <code>javax.net.ssl.SSLContext.getInstance(String protocol)</code> specifying
 * the algorithm name as "TLS".
 * 
 */
public class TLSContext extends AbstractSSLContext {

	/**
	 * Instantiate the <code>SSLContext</code> implementation for
	 * TLSv1/1.1/1/2.
	 * 
	 * @throws Exception
	 *             Case of a failure on <code>SSLContext</code> instantiation.
	 */
	public TLSContext() throws Exception {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see AbstractSSLContext#getProtocol()
	 */
	@Override
	protected ProtocolVersion getProtocol() {
		// The generic "TLS" name resolves to TLSV1_2, the same version TLSv12Context returns, so
		// both give identical contexts.
		return ProtocolVersion.TLSV1_2;
	}
}
