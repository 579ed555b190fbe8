package com.fenreren.support.net;

import static org.junit.Assert.assertArrayEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * TCP through java.net.Socket and ServerSocket, on the device code and the simulator.
 */
public class SocketTest {

	@Test
	public void clientAndServerExchange() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread echo = new Thread(() -> {
				try (Socket peer = server.accept()) {
					byte[] request = peer.getInputStream().readNBytes(3);
					for (int i = 0; i < request.length; i++) {
						request[i]++;
					}
					peer.getOutputStream().write(request);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			echo.start();
			try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
				client.getOutputStream().write(new byte[] { 1, 2, 3 });
				assertArrayEquals(new byte[] { 2, 3, 4 }, client.getInputStream().readNBytes(3));
			}
			echo.join();
		}
	}
}
