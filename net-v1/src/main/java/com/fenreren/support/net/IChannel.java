package com.fenreren.support.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Network channel specific native methods
 * 
 */
public interface IChannel {
	
	/**
	 * manages the descriptor.
	 */
	interface State {

		/**
		 * Test if the native File descriptor is valid. <br/>
		 * If the {@code fd} is invalid, {@link #getNativeFD()} throws an {@link IOException}.<br/>
		 * 
		 * @return true if the channel is still correct.
		 */
		boolean isValid();

		/**
		 * Test if the native File descriptor was closed via a call to {@link #close()}.
		 * 
		 * @return true if the descriptor has been closed.
		 */
		boolean isClosed();

		/**
		 * Returns the native file descriptor.
		 * 
		 * @return The native integer file descriptor
		 * @throws IOException if the {@code native_fd} is invalid.
		 */
		int getNativeFD() throws IOException;

		/**
		 * Free any resources associated with this channel.
		 * 
		 * @throws IOException if the {@code fd} is invalid.
		 */
		void close() throws IOException;
	}
	
	/**
	 * @return the network native object
	 */
	State getState();

	/**
	 * Sets networking options. Options supported are methods from the {@code SocketOptions}
	 * interface.
	 */
	void setOption(int optID, Object value) throws SocketException;

	/**
	 * @return networking option value
	 */
	Object getOption(int optID) throws SocketException;

	/**
	 * Set blocking mode or not
	 * @param blocking
	 * @throws IOException
	 */
	void setBlocking(boolean blocking) throws IOException;

	/**
	 * Closes the socket.
	 * @throws IOException
	 */
	void close() throws IOException;
	/**
	 * Binds to the network interface
	 * @param endpoint the network interface endpoint
	 */
	void bind(InetSocketAddress endpoint) throws IOException;
	/**
	 * Starts listening
	 * @param backlog the queue size for incoming connections
	 */
	void listen(int backlog) throws IOException;
}
