/*
 * Creates each datagram socket implementation, multicast or not, and reports any creation failure
 * as a SocketException.
 */
package com.fenreren.support.net;

import java.io.IOException;
import java.net.DatagramSocketImpl;
import java.net.SocketException;

/**
 * Default {@link IDatagramSocketImplFactory}: every socket runs on a {@link PlainDatagramSocketImpl}.
 */
public class DatagramSocketImplFactory implements IDatagramSocketImplFactory {

	@Override
	public DatagramSocketImpl createDatagramSocketImpl(boolean isMulticastSocket) throws SocketException {
		try {
			return new PlainDatagramSocketImpl(isMulticastSocket);
		} catch (SocketException se) {
			throw se;
		} catch (IOException ioe) {
			SocketException se = new SocketException();
			se.initCause(ioe);
			throw se;
		}
	}
}
