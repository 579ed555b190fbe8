/*
 * Exercises TCP over loopback with java.net sockets: a one-shot exchange with a server thread,
 * socket options with a read timeout, connecting to a closed port, and use after close.
 */
package com.fenreren.support.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

/**
 * TCP through java.net.Socket and ServerSocket, on the device code and the simulator.
 */
public class SocketTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Test
	public void clientAndServerExchange() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
			// The thread stores the accepted socket's ports here, since a lambda cannot assign
			// locals; they are read only after join.
			int[] peerPorts = new int[2];
			Thread echo = new Thread(() -> {
				try (Socket peer = server.accept()) {
					peerPorts[0] = peer.getLocalPort();
					peerPorts[1] = peer.getPort();
					// readNBytes blocks until all 3 bytes arrive, so the reply goes out only after
					// the whole request.
					byte[] request = peer.getInputStream().readNBytes(3);
					for (int i = 0; i < request.length; i++) {
						// Each byte is incremented, so the request {1, 2, 3} comes back as {2, 3,
						// 4}.
						request[i]++;
					}
					peer.getOutputStream().write(request);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
			echo.start();
			try (Socket client = new Socket(LOOPBACK, server.getLocalPort())) {
				client.getOutputStream().write(new byte[] { 1, 2, 3 });
				assertArrayEquals(new byte[] { 2, 3, 4 }, client.getInputStream().readNBytes(3));
				echo.join();
				// The accepted socket shares the listening port, and its remote port is the
				// client's local port.
				assertEquals(server.getLocalPort(), peerPorts[0]);
				assertEquals(client.getLocalPort(), peerPorts[1]);
				assertEquals(LOOPBACK, client.getInetAddress());
			}
		}
	}

	@Test
	public void optionsAndReadTimeout() throws Exception {
		try (ServerSocket server = new ServerSocket()) {
			// The server is created unbound so that the reuse option is set before bind.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(LOOPBACK, 0));
			// The client connects before accept is called; the pending connection waits in the
			// backlog until then.
			try (Socket client = new Socket(LOOPBACK, server.getLocalPort()); Socket peer = server.accept()) {
				client.setTcpNoDelay(true);
				assertTrue(client.getTcpNoDelay());
				client.setReceiveBufferSize(16384);
				// Only a positive size is checked, since the system may round or cap the requested
				// size.
				assertTrue(client.getReceiveBufferSize() > 0);
				assertTrue(client.getSendBufferSize() > 0);
				client.setSoTimeout(200);
				assertEquals(200, client.getSoTimeout());
				// The peer never writes, so the read must fail once the 200 ms timeout passes.
				assertThrows(SocketTimeoutException.class, () -> client.getInputStream().read());
			}
		}
	}

	@Test
	public void connectToClosedPortFails() throws Exception {
		int port;
		try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
			// The port was bound a moment ago and is free again once this block closes the server.
			port = server.getLocalPort();
		}
		assertThrows(IOException.class, () -> new Socket(LOOPBACK, port));
	}

	@Test
	public void useAfterCloseFails() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
			Socket client = new Socket(LOOPBACK, server.getLocalPort());
			server.accept().close();
			client.close();
			// After close, getting or writing the output stream throws an IOException.
			assertThrows(IOException.class, () -> client.getOutputStream().write(1));
			// Closing here leaves the try-with-resources close with nothing to do, as a second
			// close has no effect.
			server.close();
			// accept on a closed server socket throws instead of waiting.
			assertThrows(IOException.class, server::accept);
		}
	}
}
