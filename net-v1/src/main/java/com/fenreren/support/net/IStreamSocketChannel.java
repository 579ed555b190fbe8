package com.fenreren.support.net;

import java.io.IOException;

/**
 * Stream socket specific native methods.
 */
public interface IStreamSocketChannel extends ISocketChannel {

	/**
	 * 
	 * @param dst byte array for storing what is read
	 * @param offset offset in dst
	 * @param length bytes read (must be smaller or equal to dst' max length minus offset)
	 * @return length bytes read
	 */
	int read(byte[] dst, int offset, int length) throws IOException;

	/**
	 * 
	 * @param src byte array for what to write
	 * @param offset offset in src
	 * @param length bytes to write (must be smaller or equal to src' max length minus offset)
	 * @return length bytes written
	 */
	int write(byte[] src, int offset, int length) throws IOException;

	/**
	 * Determines the number of bytes that can be read without blocking.
	 * @return available bytes
	 */
	int available() throws IOException;

	/**
	 * 
	 * @return a new object representing the connection
	 */
	IStreamSocketChannel accept() throws IOException;

	/**
	 * Attaches an already open native descriptor. In Channel, a second call while a descriptor is
	 * held throws IOException.
	 */
	void setNativeFD(int socketId) throws IOException;

}
