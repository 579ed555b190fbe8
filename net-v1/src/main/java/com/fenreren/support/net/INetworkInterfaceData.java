/*
 * Describes one network interface by its name and its addresses, each a raw byte array.
 */
package com.fenreren.support.net;

public interface INetworkInterfaceData {

	String getName();
		
	byte[][] getAddresses();
}
