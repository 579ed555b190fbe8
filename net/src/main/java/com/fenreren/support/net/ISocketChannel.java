package com.fenreren.support.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * {@link ISocketChannel} represents a channel for network communication.
 * <p>
 * All {@link ISocketChannel} must be closed after use.
 */
public interface ISocketChannel extends IChannel {
	public void initSocket(boolean streamSocket) throws IOException;

	public void initServerSocket() throws IOException;

	public void initMulticastSocket() throws IOException;

	/**
	 * Returns false when the connection does not complete within the timeout; PlainSocketImpl
	 * turns that result into a SocketTimeoutException.
	 */
	public boolean connect(InetSocketAddress peerAddress, int timeout) throws SocketException, SocketTimeoutException;

	public InetSocketAddress getLocalAddress() throws IOException;

	public InetSocketAddress getPeerAddress() throws IOException;
}
