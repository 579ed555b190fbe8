package com.fenreren.support.net.ssl;

import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

/**
 * The socket manager stores all the ssl sockets in use.
 *
 *
 */
public class SSLSocketManager {
	/**
	 * Stores the sockets. Always synchronize on this list before any operation.
	 */
	private static ArrayList<SSLSocket> sslSockets = new ArrayList<SSLSocket>();

	/**
	 * Retrieves a {@link SSLSocket} using the given {@code index} as index to the collection.
	 *
	 * @param index
	 *            The index of the {@link SSLSocket} to be retrieved.
	 * @return the {@link SSLSocket} associated to the given {@code index}
	 * @throws IndexOutOfBoundsException
	 */
	public static SSLSocket getSocket(int index) throws IndexOutOfBoundsException {
		SSLSocket socket;
		// The lock matches addSocket; a negative index or one never returned by addSocket throws
		// IndexOutOfBoundsException.
		synchronized (sslSockets) {
			socket = sslSockets.get(index);
		}

		return socket;
	}

	/**
	 * Caches an {@link SSLSocket} for later retrieval.
	 *
	 * @param ssl
	 *            The {@link SSLSocket} to be stored.
	 * @return The index in the collection of the {@link SSLSocket} after storing.
	 * @throws IndexOutOfBoundsException
	 */
	public static int addSocket(SSLSocket ssl) throws IndexOutOfBoundsException {
		int sslID;
		synchronized (sslSockets) {
			// Reading the size and appending under one lock makes the returned ID always the index
			// of this socket. Null is accepted and is returned later by getSocket.
			sslID = sslSockets.size();
			sslSockets.add(ssl);
		}

		return sslID;
	}

	/**
	 * Releases the {@link SSLSocket} stored at the given index; the slot is kept and set to null, so
	 * the IDs of later sockets keep their indexes.
	 *
	 * @param index
	 *            The index of the {@link SSLSocket} to be released.
	 * @throws IndexOutOfBoundsException
	 */
	public static void removeSocket(int index) throws IndexOutOfBoundsException {
		synchronized (sslSockets) {
			sslSockets.set(index, null);
		}
	}
}
