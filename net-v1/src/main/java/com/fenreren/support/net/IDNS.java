package com.fenreren.support.net;

import java.net.UnknownHostException;

/**
 * DNS specific native methods.
 */
public interface IDNS {
	/**
	 * Resolves host name to IP addresses
	 * @param host the host to resolve
	 * @return the addresses of the host name
	 */
	byte[][] getHostByName(String host) throws UnknownHostException;
	/**
	 * Returns the hostname of an internet address
	 * @param IP_number an IP address as byte array
	 * @return the host name of an internet address
	 */
	String getHostByAddr(byte[] IP_number) throws UnknownHostException;
}
