package com.fenreren.support.net.ssl;

import com.fenreren.support.net.ssl.natives.SSLContextSupportNatives;
import com.fenreren.support.net.ssl.x509.X509CertImpl;

import ej.error.Message;

import java.security.KeyManagementException;

import javax.net.ssl.SSLException;

/**
 * Implements the supporting functions for the <code>AbstractSSLContext</code> thru native mechanisms.
 */
public class SSLContextSupport {

	static {
		// Runs SSLSocketSupport initialization when this class loads, before any native context
		// call.
		SSLSocketSupport.initialize();
	}

	/*****
	 * Creates the Client context
	 * 
	 * @param protocol - The protocol version
	 * @return The client context identifier
	 * @throws SSLException In case of error
	 */
	public static int createClientContext(AbstractSSLContext.ProtocolVersion protocol) throws SSLException {
		// Run a gc to be sure that none weak reference should be recycled
		Runtime.getRuntime().gc();

		// Recycle weak references if some have been collected
		AbstractSSLContext.CONTEXTS_POOL.recycle();

		// Protocol version passed to the native side
		int pv = protocol.ordinal();

		// Create
		int ret = SSLContextSupportNatives.createClientContext(pv);
		// The protocol's ordinal is what the native side receives, so reordering ProtocolVersion
		// changes the requested version. Only -1 counts as failure; any other value is the context
		// ID.
		if(ret == -1)
			throw new SSLException("Could not create the underlying SSLContext");

		return ret;
	}

	/*****
	 * Closes a native client context
	 * 
	 * @param ctxID The context identifier
	 * @throws SSLException In case of error
	 */
	public static void closeContext(int ctxID) throws SSLException {
		int ret = SSLContextSupportNatives.closeContext(ctxID);
		// Any negative native result counts as failure here, unlike creation, which checks only
		// -1.
		if(ret < 0)
			throw new SSLException("Could not release the underlying SSLContext");
	}

	/*****
	 * Adds a trusted certificate to a client context
	 * 
	 * @param context Client context
	 * @param cert certificate to add
	 * @throws KeyManagementException in case of error
	 */
	public static void addTrustedCert(AbstractSSLContext context, X509CertImpl cert) throws KeyManagementException {
		// Get the encoded version.
		synchronized (SSLResources.CERT_BUFFER) {
			// The shared buffer stays locked for the whole call, because every certificate is
			// serialized into the same array.
			byte[] certBuffer = SSLResources.CERT_BUFFER;

			int len;
			// readData returns the encoded length. Zero or less is reported as error code -7.
			if((len = cert.readData(certBuffer, 0)) > 0){
				int contextID = context.getClientContextID();
				int format = cert.getEncodingFormat().ordinal();

				// A negative native result is also the error code looked up in SSLErrorMessages.
				int ret = SSLContextSupportNatives.addTrustedCert(contextID, certBuffer, 0, len, format);
				if(ret < 0)
					throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
			}
			else{
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), -7));
			}
		}
	}

	/****
	 * Clears the trusted PKI store
	 * 
	 * @param context - SSL Context
	 * @throws KeyManagementException in case of error
	 */
	public static void clearTrustStore(AbstractSSLContext context) throws KeyManagementException {
		// Call clearTrustStore
		int ret = SSLContextSupportNatives.clearTrustStore(context.getClientContextID());
		// A negative result is reported through SSLErrorMessages, as in addTrustedCert.
		if(ret < 0)
			throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
	}
}
