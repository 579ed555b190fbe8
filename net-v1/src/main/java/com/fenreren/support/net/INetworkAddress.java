package com.fenreren.support.net;

import java.net.UnknownHostException;

/**
 * Address lookups return raw byte arrays. aton reports failure by returning null, while the other
 * methods throw UnknownHostException.
 */
public interface INetworkAddress {
	
	/**
	 * Returns the local hostname of the device.
	 *
	 * @return the hostname as a String
	 * @throws UnknownHostException
	 */
	String getLocalHostname() throws UnknownHostException;

	/**
	 * Returns the loopback address (eg: 127.0.0.1).
	 * 
	 * @return byte[] the loop back address
	 * @throws UnknownHostException
	 */
	byte [] loopbackAddress() throws UnknownHostException;
	
	/**
	 * Returns the InaddrAny.
	 * 
	 * @return byte[] the Inaddr Any address
	 * @throws UnknownHostException
	 */
	byte [] lookupInaddrAny() throws UnknownHostException;
	
	/**
	 * Converts a String in human-readable form to an IP address.
	 * @return byte[] a byte array representing IP address, null if the conversion fails
	 */
	byte[] aton(String addr);
}
