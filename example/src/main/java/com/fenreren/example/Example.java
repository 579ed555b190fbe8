package com.fenreren.example;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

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
		System.out.println("SHA-256: " + sha256("hello"));
	}

	/**
	 * Digests a text with the platform's SHA-256.
	 *
	 * @param text
	 *            the text
	 * @return the digest in hexadecimal
	 * @throws Exception
	 *             if the platform has no SHA-256
	 */
	static String sha256(String text) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return text + " -> " + hex + " (" + digest.getProvider().getName() + ")";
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
