/*
 * Calls the SSL context and socket managers and the support natives directly, the way the native
 * engine calls them. One test fills a context's trust store with the same certificate twice and
 * clears it; the other registers a socket, frees it through the natives and checks that its ID no
 * longer resolves. The IDs returned by the managers are what the natives take.
 */
package com.fenreren.support.net.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenreren.support.net.ssl.natives.SSLContextSupportNatives;
import com.fenreren.support.net.ssl.natives.SSLSocketSupportNatives;

import java.io.InputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

/**
 * The SSL natives' context and socket managers, called as the engine calls them. test-cert.der is
 * the self-signed certificate of the ssl module's tests.
 */
public class SSLManagersTest {

	@Test
	public void clearingATrustStoreOfTwoCertificates() throws Exception {
		byte[] cert;
		// The resource is looked up next to this class's package.
		try (InputStream in = SSLManagersTest.class.getResourceAsStream("test-cert.der")) {
			cert = in.readAllBytes();
		}
		// The returned ID is how the managers and natives refer to this context from here on.
		int contextID = SSLContextManager.addContext(SSLContext.getInstance("TLSv1.2"));
		SSLContextManager.addTrustedCert(contextID, cert, 0, cert.length);
		// Adding the same certificate twice gives the clear two entries to remove.
		SSLContextManager.addTrustedCert(contextID, cert, 0, cert.length);
		assertEquals(0, SSLContextSupportNatives.clearTrustStore(contextID, true));
	}

	@Test
	public void freeSSLReleasesTheSocket() throws Exception {
		SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
		int sslID = SSLSocketManager.addSocket(socket);
		assertEquals(0, SSLSocketSupportNatives.freeSSL(sslID, true));
		// After freeSSL the manager returns null for the ID instead of the socket.
		assertNull(SSLSocketManager.getSocket(sslID));
	}
}
