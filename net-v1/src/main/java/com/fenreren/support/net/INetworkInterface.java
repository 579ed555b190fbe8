package com.fenreren.support.net;

import java.net.SocketException;

/**
 * Network device specific native methods.
 * A network device is called a network interface in the VM.
 */
public interface INetworkInterface {

	/**
	 * Each entry carries a name. The per-interface queries below take a name as their argument.
	 */
	INetworkInterfaceData[] getVMInterfaces() throws SocketException;
		
	boolean isUp(String ifaceName) throws SocketException;
	
	boolean isLoopback(String ifaceName) throws SocketException;
	
	boolean isPointToPoint(String ifaceName) throws SocketException;
	
	boolean supportsMulticast(String ifaceName) throws SocketException;
	
	byte [] getHardwareAddress(String ifaceName) throws SocketException;

	/**
	 * -1 when the interface reports no MTU.
	 */
	int getMTU(String ifaceName) throws SocketException;
}
