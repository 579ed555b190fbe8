/*
 * Lets callers obtain datagram channels without naming a concrete channel class.
 */
package com.fenreren.support.net;

import java.io.IOException;

public interface IDatagramSocketChannelFactory {

	IDatagramSocketChannel newDatagramSocketChannel() throws IOException;
}
