package com.fenreren.example;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * An application on the platform: it uses the public Java APIs, which the platform routes to the
 * device code, and prints what each exchange gave.
 */
public class Example {

	/**
	 * Runs each exchange and prints its result.
	 *
	 * @param args
	 *            unused
	 * @throws Exception
	 *             if an exchange fails
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("TCP: " + tcpExchange("hello"));
	}

	/**
	 * Sends a line to a loopback server that answers it in upper case.
	 *
	 * @param text
	 *            the line to send
	 * @return the server's answer
	 * @throws Exception
	 *             if the exchange fails
	 */
	static String tcpExchange(String text) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
			Thread peer = new Thread(() -> {
				try (Socket accepted = server.accept()) {
					byte[] request = accepted.getInputStream().readNBytes(text.length());
					accepted.getOutputStream().write(new String(request, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
			peer.start();
			try (Socket client = new Socket(loopback, server.getLocalPort())) {
				client.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
				String answer = new String(client.getInputStream().readNBytes(text.length()), StandardCharsets.UTF_8);
				peer.join();
				return text + " -> " + answer;
			}
		}
	}
}
