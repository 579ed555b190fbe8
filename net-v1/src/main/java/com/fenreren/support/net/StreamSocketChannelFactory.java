/*
 * Supplies StreamSocketChannel instances behind IStreamSocketChannelFactory, each built with the
 * no-argument constructor.
 */
package com.fenreren.support.net;

import java.io.IOException;

public class StreamSocketChannelFactory implements IStreamSocketChannelFactory {
	@Override
	public IStreamSocketChannel newStreamSocketChannel() throws IOException {
		return new StreamSocketChannel();
	}
}
