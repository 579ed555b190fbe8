package com.fenreren.support.net;

import java.net.DatagramSocketImpl;
import java.net.SocketException;

/**
 * {@link DatagramSocketImpl} instances factory
 */
public interface IDatagramSocketImplFactory {
	/**
	 * Factory method
	 * @param isMulticastSocket true to create a multicast socket
	 */
	DatagramSocketImpl createDatagramSocketImpl(boolean isMulticastSocket) throws SocketException;
}
