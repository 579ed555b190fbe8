/*
 * Fills caller byte arrays with local address data: the local hostname, the wildcard and loopback
 * IPv4 addresses, and the binary form of an address string. Each method writes from index 0 and
 * flushes the written bytes so the native side sees them. Lookups that fail return -21.
 */
package com.fenreren.support.net.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;

import ej.sni.SNI;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkAddressNatives {
	
    static NativeInterface S3Interface = HIL.getInstance();
	/**
	 * Returns the hostname length, and localHost needs one extra byte for the terminating zero;
	 * offset and length are not read.
	 */
	static public int getLocalHostnameNative(byte[ ] localHost,  int offset, int length, boolean validate) {
            InetAddress localHostObj = null;
        	
        	try {
        		localHostObj = InetAddress.getLocalHost();
    			/* Get the local hostname */
            	String hostname = localHostObj.getHostName();
                /* fill the hostname */
                int hostnamelen = hostname.length();
                System.arraycopy(hostname.getBytes(), 0, localHost, 0, hostnamelen);
                localHost[hostnamelen] = 0;               
                S3Interface.flushContent(localHost, 0, hostnamelen+1);
                return hostnamelen;
			} catch (UnknownHostException e) {
				return -21;
			}

	}
	
	static public int lookupInaddrAny(byte[ ] address,  int offset, int length, boolean validate) {
        	
            address[3] = 0x00;
            address[2] = 0x00;
            address[1] = 0x00;
            address[0] = 0x00;
            // the address is always written at index 0, on 4 bytes
            S3Interface.flushContent(address, 0, 4);	
            return 4;
	}
	
	static public int aton(byte[ ] ipString,  int offset, int length, boolean validate) {
		
		// Refreshes length+1 bytes so that the terminating zero read by toJavaString is current.
		S3Interface.refreshContent(ipString, offset, length+1);
		try {
			String address = SNI.toJavaString(ipString);
			// getByName accepts a hostname as well as a literal, so a non-numeric string may cause
			// a DNS lookup; the result is 4 or 16 bytes.
			InetAddress inetAddress = InetAddress.getByName(address);
			byte[] returned_bytes = inetAddress.getAddress();
			int addresslen = returned_bytes.length;
			System.arraycopy(returned_bytes, 0, ipString, 0, addresslen);
			ipString[addresslen] = 0;
			S3Interface.flushContent(ipString, 0, addresslen+1);
	        return addresslen;
		} catch (UnknownHostException e){
			return -21;
		}
	}
	
	static public int loopbackAddress( byte[] address, int offset, int length, boolean validate) {
				address[0] = 0x7F;
				address[1] = 0x00;
				address[2] = 0x00;
				address[3] = 0x01;
				
				S3Interface.flushContent(address, 0, 4);
				return 4;
	}
}
