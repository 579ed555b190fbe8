/*
 * Lets callers obtain stream socket channels without naming a concrete class.
 */
package com.fenreren.support.net;

import java.io.IOException;

public interface IStreamSocketChannelFactory {
	IStreamSocketChannel newStreamSocketChannel() throws IOException;
}
