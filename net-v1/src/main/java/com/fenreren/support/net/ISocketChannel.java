package com.fenreren.support.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Socket specific native methods.
 */
public interface ISocketChannel extends IChannel {

	/**
	 * init Socket method 
	 * @param stream True if this is a stream socket, false if datagram.
	 */
	void initSocket(boolean stream) throws IOException;
		
	/**
	 * Creates a socket.
	 */
	void initServerSocket() throws IOException;
		
	/**
	 * Establishes a connection, blocks until connection is established or an error occurs.
	 * @param endpoint address to connect to
	 * @param timeout connection timeout
	 * @throws SocketException when it exits because of an interrupt (closing socket)
	 * @throws SocketTimeoutException when a timeout occurs
	 * @return true if connection succeeded
	 */
	boolean connect(InetSocketAddress endpoint, int timeout) throws SocketException, SocketTimeoutException;

	/**
	 * @return the address of this end of the connection
	 */
	InetSocketAddress getLocalAddress() throws IOException ;

	/**
	 * @return the connected socket remote socket address
	 */
	InetSocketAddress getPeerAddress() throws IOException;
}
