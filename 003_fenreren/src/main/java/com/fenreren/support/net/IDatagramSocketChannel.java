package com.fenreren.support.net;

import com.fenreren.support.net.util.IntRef;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Datagram specific native methods.
 */
public interface IDatagramSocketChannel extends ISocketChannel {

	/**
	 * 
	 * @param data byte array to be send.
	 * @param offset offset in data
	 * @param length bytes length to send (must be smaller or equal to data' max length minus offset)
	 * @param dst destination address
	 * @return length bytes send
	 */
	int send(byte[] data, int offset, int length, InetSocketAddress dst) throws IOException;

	/**
	 * Reads into the specified byte array the next datagram packet from the socket
	 * @param data byte array for receiving datagram packet
	 * @param offset offset in data
	 * @param length bytes receive (must be smaller or equal to data' max length)
	 * @param readLength to store the size of received datagram packet
	 * @return the sender's socket address
	 */
	SocketAddress receive(byte[] data, int offset, int length, IntRef readLength) throws IOException;
	/**
	 * disconnect from host
	 * @throws IOException
	 */
	void disconnect() throws IOException;
}
