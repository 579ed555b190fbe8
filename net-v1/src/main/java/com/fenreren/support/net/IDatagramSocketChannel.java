package com.fenreren.support.net;

import com.fenreren.support.net.util.IntRef;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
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

	/**
	 * Opens the native datagram socket.
	 * @param isMulticast true for a multicast socket
	 */
	void initDatagramSocket(boolean isMulticast) throws IOException;

	int getTimeToLive() throws IOException;

	void setTimeToLive(int ttl) throws IOException;

	/**
	 * Joins a multicast group.
	 * @param group the group address
	 * @param netIf the interface to join on, or null for the default one
	 */
	void join(InetAddress group, NetworkInterface netIf) throws IOException;

	/**
	 * Leaves a multicast group.
	 * @param group the group address
	 * @param netIf the interface it was joined on, or null for the default one
	 */
	void leave(InetAddress group, NetworkInterface netIf) throws IOException;
}
