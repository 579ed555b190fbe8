/*
 * Builds a new DatagramSocketChannel on each newDatagramSocketChannel call.
 */
package com.fenreren.support.net;

import java.io.IOException;

public class DatagramSocketChannelFactory implements IDatagramSocketChannelFactory {

	public IDatagramSocketChannel newDatagramSocketChannel() throws IOException {
		return new DatagramSocketChannel();
	}
}
