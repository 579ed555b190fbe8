/*
 * Runs a TLS exchange on loopback between a server and a client whose contexts come from
 * TestKeys.context. The server accepts on a background thread. The flags choose whether a side
 * presents the test key and whether it trusts the test certificate. The failing cases expect
 * SSLHandshakeException from exchange itself, so it must come from the client side, since a server
 * failure would arrive wrapped by Future.get.
 */
package com.fenreren.support.net.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;

/**
 * TLS clients and servers through SSLContext, SSLSocket and SSLServerSocket, on loopback.
 */
public class SSLSocketTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	@After
	public void stop() {
		// JUnit 4 makes a new instance for each test, so each test has its own executor and this
		// ends its one thread.
		this.executor.shutdownNow();
	}

	@Test(timeout = 60000)
	public void exchangeOverTLSv12() throws Exception {
		// The server presents the key and the client trusts it: authentication of the server only.
		exchange(TestKeys.context("TLSv1.2", true, false), TestKeys.context("TLSv1.2", false, true), false);
	}

	@Test(timeout = 60000)
	public void exchangeOverTLS() throws Exception {
		exchange(TestKeys.context("TLS", true, false), TestKeys.context("TLS", false, true), false);
	}

	@Test(timeout = 60000)
	public void clientAuthenticatesWhenServerNeedsIt() throws Exception {
		// Both sides present the key and trust it, as a server that needs client authentication
		// requires.
		exchange(TestKeys.context("TLSv1.2", true, true), TestKeys.context("TLSv1.2", true, true), true);
	}

	@Test(timeout = 60000)
	public void clientWithoutKeyIsRefusedWhenServerNeedsAuthentication() throws Exception {
		// The client trusts the server but has no key to present, so the handshake must fail.
		assertThrows(SSLHandshakeException.class, () -> exchange(TestKeys.context("TLSv1.2", true, true),
				TestKeys.context("TLSv1.2", false, true), true));
	}

	@Test(timeout = 60000)
	public void clientThatDoesNotTrustServerFailsHandshake() throws Exception {
		// The client trusts nothing, so it rejects the server's certificate.
		assertThrows(SSLHandshakeException.class, () -> exchange(TestKeys.context("TLSv1.2", true, false),
				TestKeys.context("TLSv1.2", false, false), false));
	}

	/**
	 * The client sends 1, 2, 3; the server answers each byte plus one.
	 */
	private void exchange(SSLContext serverContext, SSLContext clientContext, boolean needClientAuth) throws Exception {
		// Port 0 lets the system pick a free port, read back below with getLocalPort; the backlog
		// of 1 is enough for the single client.
		try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 1,
				LOOPBACK)) {
			server.setNeedClientAuth(needClientAuth);
			// Accept and the handshake block, so the server runs on the executor while this thread
			// plays the client.
			Future<?> served = this.executor.submit(() -> {
				try (Socket peer = server.accept()) {
					// readNBytes returns fewer than three bytes only if the stream ends first, and
					// then the reply is shorter too.
					byte[] request = peer.getInputStream().readNBytes(3);
					for (int i = 0; i < request.length; i++) {
						// The request 1, 2, 3 becomes 2, 3, 4.
						request[i]++;
					}
					peer.getOutputStream().write(request);
				}
				return null;
			});
			try (SSLSocket client = (SSLSocket) clientContext.getSocketFactory().createSocket(LOOPBACK,
					server.getLocalPort())) {
				// An explicit handshake makes a failure show here, before any data is written.
				client.startHandshake();
				client.getOutputStream().write(new byte[] { 1, 2, 3 });
				assertArrayEquals(new byte[] { 2, 3, 4 }, client.getInputStream().readNBytes(3));
			}
			// This waits at most 30 seconds for the server task and rethrows its failure, wrapped
			// in ExecutionException.
			served.get(30, TimeUnit.SECONDS);
		}
	}
}
