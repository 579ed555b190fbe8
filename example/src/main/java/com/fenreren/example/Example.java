package com.fenreren.example;

import com.fenreren.support.net.ssl.x509.X509KeyManagerImpl;
import com.fenreren.support.net.ssl.x509.X509TrustManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * An application on the platform: it uses the public Java APIs, which the platform routes to the
 * device code, and prints what each exchange gave.
 */
public class Example {

	/**
	 * Passed with the key store to the server's key manager in tlsExchange.
	 */
	private static final String KEY_PASSWORD = "secret";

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
		System.out.println("TLS: " + tlsExchange("hello"));
		System.out.println("SHA-256: " + sha256("hello"));
	}

	/**
	 * Sends a line over TLSv1.2 to a loopback server that answers it in upper case. The server
	 * presents the example's key and self-signed certificate (password {@value #KEY_PASSWORD});
	 * the client trusts that certificate.
	 *
	 * @param text
	 *            the line to send
	 * @return the server's answer and the protocol
	 * @throws Exception
	 *             if the exchange fails
	 */
	static String tlsExchange(String text) throws Exception {
		Certificate certificate;
		try (InputStream in = Example.class.getResourceAsStream("example-cert.der")) {
			certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		byte[] key;
		try (InputStream in = Example.class.getResourceAsStream("example-key.p8")) {
			key = in.readAllBytes();
		}
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty store; a KeyStore must be loaded before entries can
		// be set.
		keys.load(null, null);
		// The key bytes go in as read from the resource, with the certificate as a one-entry
		// chain.
		keys.setKeyEntry("example", key, new Certificate[] { certificate });
		SSLContext serverContext = SSLContext.getInstance("TLSv1.2");
		serverContext.init(new KeyManager[] { new X509KeyManagerImpl(keys, KEY_PASSWORD.toCharArray()) }, null, null);

		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("example", certificate);
		SSLContext clientContext = SSLContext.getInstance("TLSv1.2");
		// The client's trust store holds just the example certificate, which the server presents.
		clientContext.init(null, new TrustManager[] { new X509TrustManagerImpl(trusted) }, null);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 lets the system pick a free port, read back with getLocalPort. A backlog of 1
		// fits the single client.
		try (ServerSocket server = serverContext.getServerSocketFactory().createServerSocket(0, 1, loopback)) {
			// The server runs on its own thread because accept and its side of the exchange block
			// until the client connects and sends.
			Thread peer = new Thread(() -> upperCase(server, text.length()));
			peer.start();
			try (Socket client = clientContext.getSocketFactory().createSocket(loopback, server.getLocalPort())) {
				String answer = exchange(client, text);
				// Joining before return lets the server thread finish before the try blocks close
				// the sockets.
				peer.join();
				return answer + " (" + clientContext.getProtocol() + ")";
			}
		}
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
			// Each byte becomes two lower-case hex digits, with negative bytes taken unsigned (-1
			// prints "ff"), so 32 digest bytes give 64 characters.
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
			Thread peer = new Thread(() -> upperCase(server, text.length()));
			peer.start();
			try (Socket client = new Socket(loopback, server.getLocalPort())) {
				String answer = exchange(client, text);
				peer.join();
				return answer;
			}
		}
	}

	/** The server side: accepts one client and answers its line in upper case. */
	private static void upperCase(ServerSocket server, int length) {
		try (Socket accepted = server.accept()) {
			// Reading exactly length bytes returns once the line is in, without waiting for the
			// client to close its side.
			byte[] request = accepted.getInputStream().readNBytes(length);
			accepted.getOutputStream().write(new String(request, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A Runnable cannot throw IOException, so it is wrapped. It ends the server thread and
			// does not reach the caller.
			throw new IllegalStateException(e);
		}
	}

	/** The client side: sends the line and reads the answer. */
	private static String exchange(Socket client, String text) throws IOException {
		client.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
		// The answer has as many bytes as the line, so the same count is read back.
		return text + " -> " + new String(client.getInputStream().readNBytes(text.length()), StandardCharsets.UTF_8);
	}
}
